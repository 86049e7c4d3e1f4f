/*
 * Builds a screen of security questions at runtime and collects the answers, either to set the
 * questions up during wallet registration or to answer them during a login. onCreateView reads the
 * IsFromLogin argument, which drives the title, the button text and which buttons show. It then
 * takes the question list from WalletMainActivity and posts addQuestions, which lays out one
 * TextView and one SecureEditText per question. On Next/Submit, onClick checks the answers and the
 * network, packs question ids and answers into a JsonObject for the activity, then calls
 * doLrLoginWithQuestions or getSOTT, while securityLoginRunning blocks repeat taps until
 * resetSecLoginRunning clears it.
 */
package com.dravitro.wallet.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.objects.SecureEditText;
import com.dravitro.wallet.utils.ScreenUtils;
import com.dravitro.wallet.utils.WalletUtils;
import com.google.gson.JsonObject;
import com.loginradius.androidsdk.response.config.SecurityQuestions;
import com.loginradius.androidsdk.response.securityquestions.SecurityQuestionsResponse;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.List;

public class WalletSecurityQuestionFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = WalletSecurityQuestionFragment.class.getSimpleName();
    private TextView tvError, tvTitle, btnResetSecQ;
    private LinearLayout linQuestions, linError;
    private Button btnSkipWallet, btnNext;
    /**
     * Question i gets view id i and its answer gets 100 + i, so every lookup below relies on fewer
     * than 100 questions to keep the two id ranges apart.
     */
    private int _OFFSET = 100; // id offset of the answer fields relative to their question views
    private CheckBox chkBoxSetUpTouchId;
    private LinearLayout secQRoot;
    private WalletMainActivity activity;
    private Handler handler;
    private SecurityQuestions securityQuestions;
    /**
     * Starts as an empty list so the loops below run zero times when the activity has no
     * questions; updateSecurityQuestionsList replaces it only when at least one question exists.
     */
    private List<SecurityQuestionsResponse> questionsArray = new ArrayList<>();
    private LinearLayout.LayoutParams params;
    /**
     * isFromLogin selects login mode over registration mode; securityLoginRunning is the tap guard
     * set in onClick and cleared by resetSecLoginRunning.
     */
    private boolean isFromLogin,securityLoginRunning;

    /**
     * Re-enables the answer fields at once but clears the tap guard only after 500 ms, so a tap
     * landing in that window is still ignored. Does nothing before onCreateView has created the
     * handler.
     */
    public void resetSecLoginRunning() {
        if (handler == null) {
            return;
        }
        secureEditTextEnable(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                securityLoginRunning = false;
            }
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The handler is bound to the thread running onCreateView, so the runnables posted by
        // addQuestions and resetSecLoginRunning run on the UI thread.
        handler = new Handler();
        isFromLogin = false;
        activity = (WalletMainActivity) getActivity();
        securityLoginRunning = false;
        // Must come before initViews, since the title, button text and button visibility all read
        // isFromLogin; the reset just above makes a missing argument mean registration mode.
        setExtras();
        activity.setUpWalletActionBar(true, getString(R.string.wallet_title_addquestion), false);
        View view = inflater.inflate(R.layout.fragment_wallet_security_question, null);
        initViews(view);

        if (!isFromLogin) {
            // Only registration mode offers the Touch ID checkbox, whose state WalletUtils sets
            // from the session-expired and checkout status.
            WalletUtils.toggleSetupTouchID(getActivity(), chkBoxSetUpTouchId, activity.getSessionTokenExpired(), activity.isInCheckout());
            AXAAnalytics.logEvent("wallet_email_login", "wallet_email_login_open_security_questions", null);
            AXAAnalytics.uploadScreenshot(getActivity(), "Wallet Create Security Questions Screen");
        } else {
            chkBoxSetUpTouchId.setVisibility(View.GONE);
            AXAAnalytics.uploadScreenshot(getActivity(), "Wallet Login Security Questions Screen");
        }

        // The list must be loaded before addQuestions, because its posted runnable reads
        // questionsArray when it runs.
        updateSecurityQuestionsList();
        addQuestions();
		AXAAnalytics.logEvent("wallet_registration", "wallet_registration_security_questions_open", null);
        return view;
    }

    private void setExtras() {
        final Bundle extras = getArguments();
        if (extras != null) {
            // getBoolean yields false when the key is absent, keeping registration mode.
            isFromLogin = extras.getBoolean("IsFromLogin");
        }
    }

    private void initViews(final View v) {
        linQuestions = (LinearLayout) v.findViewById(R.id.scrollQue);
        linError = (LinearLayout) v.findViewById(R.id.linError);
        tvError = (TextView) v.findViewById(R.id.tvError);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        btnNext = (Button) v.findViewById(R.id.btnNext);
        btnSkipWallet = (Button) v.findViewById(R.id.btnSkip);
        btnResetSecQ = (TextView) v.findViewById(R.id.btnResetSecQ);
        chkBoxSetUpTouchId = (CheckBox) v.findViewById(R.id.chkTouchID);
        secQRoot = (LinearLayout) v.findViewById(R.id.secQRoot);
        btnNext.setOnClickListener(this);
        btnResetSecQ.setOnClickListener(this);
        btnSkipWallet.setOnClickListener(this);
        secQRoot.setOnClickListener(this);
        chkBoxSetUpTouchId.setOnCheckedChangeListener(this);

        setFonts();
        setTitle();
        setButtonText();
        hideSkipWalletBtn();
        // Starts with the error row hidden; passing true hides it and false shows it.
        hideTvError(true);
        hideResetSecQBtn();

        initMargins();
    }

    public void setButtonText() {
        btnNext.setText(getString(isFromLogin ? R.string.btn_submit : R.string.btn_next));
    }

    public void setTitle() {
        tvTitle.setText(isFromLogin ? R.string.wallet_label_enter_mfa_info : R.string.wallet_label_answer_questions);
    }

    public void hideSkipWalletBtn() {
        btnSkipWallet.setVisibility(isFromLogin ? View.GONE : View.VISIBLE);
    }

    public void hideResetSecQBtn() {
        btnResetSecQ.setVisibility(isFromLogin ? View.VISIBLE : View.GONE);
    }

    public void hideTvError(final boolean flag) {
        linError.setVisibility(flag ? View.GONE : View.VISIBLE);
        tvError.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    private void initMargins() {
        //Setting Layout Params
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not density-scaled, and every question TextView shares this one
        // params object.
        params.setMargins(10, 30, 20, 10);
    }

    private void addQuestions() {
        // Posted rather than run inline, so the views are added on a later pass of the UI queue,
        // after onCreateView has returned the inflated layout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (questionsArray == null) {
                    return;
                }
                final int quesArrSize = questionsArray.size();
                int nextEditTextID = 0;
                boolean isLast = false;
                for (int i = 0; i < quesArrSize; i++) {
                    linQuestions.addView(getQuestionTextView(i));

                    isLast = (i + 1 == quesArrSize);
                    // Each answer's focus target is the next answer and the last points at itself,
                    // which getQuestionEditText takes as the signal for a Done key. With three
                    // questions the answers get ids 100, 101, 102 and next-focus ids 101, 102,
                    // 102.
                    nextEditTextID = isLast ? i : i + 1;

                    linQuestions.addView(getQuestionEditText(i, nextEditTextID));
                }
            }
        });
    }

    private TextView getQuestionTextView(final int index) {
        final SecurityQuestionsResponse sqr = questionsArray.get(index);
        final TextView tv = new TextView(activity);
        // The id is the plain index so setSecurityQuestionDetails can find it with
        // findViewById(i); the tag carries the question id used as the JSON key.
        tv.setId(index);
        tv.setTextSize(18);
        tv.setTextColor(fontColor());
        tv.setTypeface(fontText());
        tv.setFocusable(false);
        tv.setTag(sqr.getQuestionId());
        tv.setText(sqr.getQuestion());
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * Builds an answer field whose next-focus target is itself, which also gives it the Done
     * action.
     */
    private SecureEditText getQuestionEditText(final int index) {
        return getQuestionEditText(index, index);
    }

    private SecureEditText getQuestionEditText(final int index, final int nextIndex) {
        final SecureEditText et = new SecureEditText(activity);
        et.setSecureType(false);
        et.setId(_OFFSET + index);
        et.setTextSize(18);
        et.setNextFocusDownId(_OFFSET + nextIndex);
        // Only the last field gets the Done action; the others keep the default IME action and
        // move on through nextFocusDownId.
        if (index == nextIndex) {
            et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        et.setMaxLines(1);
        et.setLines(1);
        et.setSingleLine();
        et.setFocusable(true);
        et.setBackgroundResource(R.drawable.wallet_edittext_bg);
        final LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        etParams.setMargins(10, 5, 10, 20);
        et.setLayoutParams(etParams);
        et.setTypeface(fontText());
        et.setTextColor(fontColor());
        return et;
    }

    /**
     * Looks up each answer by id 100 + i and trims it, so an answer of only spaces counts as
     * empty; returns true at the first blank one and false when there are no questions.
     */
    private boolean areAnswersEmpty() {
        final int quesArrSize = questionsArray.size();
        SecureEditText currEditText;
        for (int i = 0; i < quesArrSize; i++) {
            currEditText = (SecureEditText) this.getView().findViewById(_OFFSET + i);
            if (TextUtils.isEmpty(currEditText.getText().toString().trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves focus to the first blank answer in question order, using the same trim rule as
     * areAnswersEmpty; with none blank, focus is left where it is.
     */
    private void setFocus() {
        final int quesArrSize = questionsArray.size();
        SecureEditText currEditText;
        for (int i = 0; i < quesArrSize; i++) {
            currEditText = (SecureEditText) this.getView().findViewById(_OFFSET + i);
            if (TextUtils.isEmpty(currEditText.getText().toString().trim())) {
                currEditText.requestFocus();
                return;
            }
        }
    }

    private void updateSecurityQuestionsList() {
        securityQuestions = ((WalletMainActivity) getActivity()).getSecurityQuestions();
        // With no questions, questionsArray keeps its earlier contents, which is the empty initial
        // list on first creation.
        if (securityQuestions == null || securityQuestions.getSecurityQuestionCount() == 0) {
            Logger.logError(TAG, "No Security Questions to Display...");
            return;
        }

        questionsArray = securityQuestions.getQuestions();

    }

    /**
     * Shows the message inline in the error row when Utility.isGL() is true, and otherwise in an
     * alert dialog with no title.
     */
    public void showError(final String error) {
        if (Utility.isGL()) {
            linError.setVisibility(View.VISIBLE);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(error);
        } else {
            GenericDialogs.showAlertDialog(getActivity(), null, error);
        }
    }

    /**
     * Walks the container's children and treats a child as an answer field only when its id equals
     * 100 plus the number of answers found so far. Children alternate question and answer, so ids
     * 0, 100, 1, 101 match at 100 and then at 101 while the question views are skipped.
     */
    public void secureEditTextEnable(final boolean enable) {
        if (questionsArray == null || questionsArray.size() <= 0) {
            return;
        }

        final int qCount = linQuestions.getChildCount();
        int editTextCount = 0;
        View currView;
        for (int i = 0; i < qCount; i++) {
            currView = linQuestions.getChildAt(i);

            if (currView.getId() != _OFFSET + editTextCount) {
                continue;
            }
            editTextCount++;
            ((SecureEditText) currView).setEnabled(enable);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards every Touch ID checkbox change straight to the activity; the fragment keeps no
        // copy of it.
        activity.setTouchIDCheckd(isChecked);
    }

    @Override
    public void onClick(View v) {
        // One guard is shared by every clickable view here, so a single tap blocks all buttons
        // until resetSecLoginRunning runs.
        if (securityLoginRunning) {
            Logger.logError(TAG, "Security Screen Running...");
            return;
        }

        securityLoginRunning = true;
        Utility.hideKeyBoard(getActivity(), handler);

        hideTvError(true);

        // Blank answers are caught before the network check, and the answers are stored on the
        // activity before doLrLoginWithQuestions or getSOTT is called.
        if (v == btnNext) {
            if (areAnswersEmpty()) {
                showError(getString(R.string.wallet_error_empty_answer));
                setFocus();
                resetSecLoginRunning();
                return;
            } else if (!Utility.isAnyNetworkConnected(getActivity())) {
                GenericDialogs.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_oops), getActivity().getString(R.string.dialog_no_internet_message));
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                resetSecLoginRunning();
                return;
            }

            setSecurityQuestionDetails();

            // A null or empty answer set on the activity is reported as an unexpected error and
            // the guard is released.
            if (activity.getSecurityQueAndAnswers() == null || activity.getSecurityQueAndAnswers().size() == 0) {
                Logger.logError(TAG, "Error Setting Security Questions.");
                showError(getString(R.string.unexpected_error));
                resetSecLoginRunning();
                return;
            }

            if (!securityLoginRunning) {
                securityLoginRunning = true;
            }

            // On this path the guard stays set and the fields stay disabled; within this class
            // only resetSecLoginRunning undoes them.
            secureEditTextEnable(false);

            if (isFromLogin) {
                activity.doLrLoginWithQuestions();
                AXAAnalytics.logEvent("wallet_registration", "wallet_email_login_security_questions_submit_btn_tap", null);
                Logger.logError(TAG, "Security Questions login running...");
            } else {
                hideTvError(true);
                activity.getSOTT();
                AXAAnalytics.logEvent("wallet_registration", "wallet_registration_security_questions_next_btn_tap", null);
            }

        } else if (v == btnSkipWallet) {
            activity.skipSetup();
            resetSecLoginRunning();
        } else if (v == btnResetSecQ) {
            Bundle bundle = new Bundle();
            // Opens TriggerEmailFragment with forgot.identifier set to 3, then releases the guard.
            bundle.putInt("forgot.identifier", 3);
            ScreenUtils.showFragment(activity.getSupportFragmentManager(), new TriggerEmailFragment(), true, bundle);
            resetSecLoginRunning();
        } else if (v == secQRoot) {
            Utility.hideKeyBoard(getActivity(), handler);
            resetSecLoginRunning();
        }
    }

    /**
     * Maps each question's tag, its question id, to the raw untrimmed answer text, skipping a
     * question whose answer field is not found. Duplicate question ids collapse to one key with
     * the later answer kept; a question tagged A answered blue gives {"A":"blue"}.
     */
    public void setSecurityQuestionDetails() {
        final JsonObject secQueAnswerDetails = new JsonObject();
        final int quesArrSize = questionsArray.size();
        TextView currTextQuestion;
        SecureEditText currSecureAnswer;

        for (int i = 0; i < quesArrSize; i++) {
            currTextQuestion = (TextView) this.getView().findViewById(i);
            currSecureAnswer = (SecureEditText) this.getView().findViewById(_OFFSET + i);

            if (currSecureAnswer == null) {
                continue;
            }

            secQueAnswerDetails.addProperty(currTextQuestion.getTag().toString(), currSecureAnswer.getText().toString());
        }

        activity.setSecurityQueAndAnswers(secQueAnswerDetails);
    }

    public void setFonts() {
    }

    /**
     * Blanks every answer field found by id 100 + i and skips missing ones; the question text is
     * left as is.
     */
    public void clearFields(){
        if(questionsArray==null){
            return;
        }
        final int quesArrSize = questionsArray.size();
        SecureEditText currSecureAnswer;
        for (int i = 0; i < quesArrSize; i++) {
            currSecureAnswer = (SecureEditText) this.getView().findViewById(_OFFSET + i);
            if(currSecureAnswer==null){
                continue;
            }
            currSecureAnswer.setText("");
        }
    }

    /**
     * Loads all three typefaces from assets on each call, returning medium when
     * Utility.isGHorMRorGC() is true, else regular when Utility.isGL() is true, else effra.
     */
    public Typeface fontText() {
        final Typeface tfMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_medium.ttf");
        final Typeface tfRoboto = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_regular.ttf");
        final Typeface tfEffra = Typeface.createFromAsset(getActivity().getAssets(), "fonts/effra.ttf");
        return Utility.isGHorMRorGC() ? tfMedium : Utility.isGL() ? tfRoboto : tfEffra;
    }


    /**
     * Grey text when Utility.isSS() is true, black otherwise.
     */
    public int fontColor() {
        return Utility.isSS() ? getResources().getColor(R.color.scanit_ss_grey) : getResources().getColor(R.color.scanit_black);
    }
}
