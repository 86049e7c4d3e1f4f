/*
 * Runs a repeated end-to-end load test against the wallet backend from one screen. Each iteration
 * registers a new numbered user through the LoginRadius SDK, creates its payment customer, logs in
 * with a key-wrapped password, and triggers the PIN and password emails. It then retrieves cards,
 * tokenizes a fixed test card with Braintree, adds it, sets it as default, requests a payment
 * token, deletes the card and logs out. Every step starts a service call whose result arrives as a
 * Message on a Handler, and that Handler's callback starts the next step, so the sequence is a
 * chain of callbacks. Static fields carry per-iteration state between callbacks. Logout and
 * registration failures reach doAgain, which restarts the chain at getConfigurations after two
 * seconds; failures elsewhere end it.
 */
package com.dravitro.load_test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.loginradius.LoginRadius;
import com.dravitro.wallet.objects.AESEncryptionKeyVO;
import com.dravitro.wallet.objects.EncryptedDataVO;
import com.dravitro.wallet.objects.ErrorVO;
import com.dravitro.wallet.objects.LRCustomFields;
import com.dravitro.wallet.objects.LREmailInfo;
import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.objects.LRProfile;
import com.dravitro.wallet.objects.LRRetrieveSottObject;
import com.dravitro.wallet.objects.LRUserDetailsVO;
import com.dravitro.wallet.objects.WalletAddCardObject;
import com.dravitro.wallet.objects.WalletBaseVO;
import com.dravitro.wallet.objects.WalletClientTokenObject;
import com.dravitro.wallet.objects.WalletCreateCustomerObject;
import com.dravitro.wallet.objects.WalletDeleteCardObject;
import com.dravitro.wallet.objects.WalletPaymentTokenObject;
import com.dravitro.wallet.objects.WalletRetrieveCardsObject;
import com.dravitro.wallet.security.DecryptRsa;
import com.dravitro.wallet.security.Encryption;
import com.dravitro.wallet.security.GenerateKeys;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.ScreenUtils;
import com.dravitro.wallet.utils.WalletUtils;
import com.dravitro.wallet.webservices.EncryptionService;
import com.dravitro.wallet.webservices.LRFetchUserDetailsService;
import com.dravitro.wallet.webservices.LRLoginByEmailService;
import com.dravitro.wallet.webservices.LRRetrieveSottService;
import com.dravitro.wallet.webservices.TriggerEmail;
import com.dravitro.wallet.webservices.WalletAddCardService;
import com.dravitro.wallet.webservices.WalletCreateCustomerService;
import com.dravitro.wallet.webservices.WalletDeleteCardService;
import com.dravitro.wallet.webservices.WalletGetClientTokenService;
import com.dravitro.wallet.webservices.WalletPaymentTokenService;
import com.dravitro.wallet.webservices.WalletRetrieveCardsService;
import com.dravitro.wallet.webservices.WalletSetDefaultCardService;
import com.google.gson.JsonObject;
import com.loginradius.androidsdk.helper.ErrorResponse;
import com.loginradius.androidsdk.response.config.ConfigResponse;
import com.loginradius.androidsdk.response.config.SecurityQuestions;
import com.loginradius.androidsdk.response.login.Profile;
import com.loginradius.androidsdk.response.register.RegisterResponse;
import com.loginradius.androidsdk.response.traditionalinterface.UserRegistration;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implements the three Braintree listener interfaces so the fragment created in getTokenizedCard
 * reports its nonce, error or cancel back to this activity.
 */
public class TestActivity  extends AppCompatActivity implements
        PaymentMethodNonceCreatedListener
        , BraintreeCancelListener
        , BraintreeErrorListener {

    public static String TAG = "Test";
    /**
     * One entry is picked at random per added card in updateCardServer and appended to the card
     * holder name behind a literal backslash-zero-x prefix.
     */
    private String[] blockingCharacters = {"4", "8", "9", "a", "d", "1b", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "2a", "2d", "2f", "3a", "3b", "3c", "3e", "3f", "40", "5b", "5c"};
    /**
     * Fixed card number used for tokenizing, for the last four digits sent to add, set-default,
     * payment-token and delete calls, and for the provider string.
     */
    private static String cardNumber = "4111111111111111"; // Visa card number
    /**
     * Card type sent with the set-default and delete calls; the payment token call passes its own
     * literal instead.
     */
    private static String VISA_CARD = "Visa";

    /**
     * testStatus receives every showMessage line, tvUserCount mirrors counter, and tvServer shows
     * the configured wallet server address.
     */
    private TextView testStatus, tvUserCount, tvServer;
    /**
     * edStartID holds the last used user number and is both read at start and rewritten as each
     * registration begins.
     */
    private EditText edStartID, edCount;
    /**
     * Created in onCreate on the main thread; showMessage posts through it so view updates run on
     * that thread's looper.
     */
    private Handler handler;

    /**
     * Set once per run to the saved user number plus one; added to counter to form each
     * iteration's user number.
     */
    private static int startCount = 0;
    /**
     * Only written into edCount at creation.
     */
    private static int numUsersNeeded = 3000;

    /**
     * Security question answers built from the fetched configuration and passed into every
     * registration of the run.
     */
    private static JsonObject jsonObject;
    private static SecurityQuestions securityQuestions;
    /**
     * Number of finished iterations in the current run; reset by initWalletTest and incremented by
     * doAgain before the next iteration starts.
     */
    private static int counter = 0;
    /**
     * Holds the RSA key pair of the current login; its private key must belong to the same pair
     * whose public key was sent, or decrypting the returned AES key fails.
     */
    private static GenerateKeys rsaObject;
    /**
     * Email of the user registered in this iteration; set by setProfile and used by login, user
     * lookup and the forgot-PIN and forgot-password requests.
     */
    private static String email;
    /**
     * Shared by registration and login; must match the password literal passed in startReg, or
     * login would use a different password than the one registered.
     */
    private static String password = "Qwertyuiop1";

    /**
     * Read from Preferences when a nonce arrives and then used by add card, set default, payment
     * token and delete card.
     */
    private static String customerID;
    /**
     * Latest client token from clientTokenHandler, which overwrites it whether or not the response
     * reports success.
     */
    private static String clientToken;
    private Random random;
    /**
     * Set by forgotPin to "pin" or "password" and read by the forgot handlers and the encryption
     * failure message for their log text.
     */
    private static String triggerEmailIdentifier = "password";
    /**
     * Preference key under which the last registered user number is stored as a decimal string, so
     * a later run resumes after it.
     */
    private static final  String LAST_SAVED_USER_KEY = "last_saved_user";

    /**
     * Checked by getConfigurations and by a pending doAgain; set by stopTesting and onDestroy,
     * cleared by initWalletTest.
     */
    private boolean loadStopped = false;

    /**
     * Incremented each time a run starts. A doAgain delay scheduled by an earlier run sees a
     * different value and does not continue.
     */
    private int runId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_test);

        // No-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread.
        handler = new Handler();
        testStatus = findViewById(R.id.testStatus);
        tvServer = findViewById(R.id.tvServer);
        tvUserCount = findViewById(R.id.tvUserCount);
        edStartID = findViewById(R.id.edStartID);
        edCount = findViewById(R.id.edCount);
        random = new Random();
        testStatus.setMovementMethod(new ScrollingMovementMethod());

        findViewById(R.id.startTesting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Disables Start before the run begins, so a second tap cannot begin a parallel chain
            // while this one is active.
            findViewById(R.id.startTesting).setEnabled(false);
            findViewById(R.id.stopTesting).setEnabled(true);
                initWalletTest();
            }
        });

        findViewById(R.id.stopTesting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop only sets the flag, so the step currently in flight still finishes; the
                // chain ends at the next getConfigurations or doAgain check.
                findViewById(R.id.startTesting).setEnabled(true);
                findViewById(R.id.stopTesting).setEnabled(false);
                stopTesting();
            }
        });

        setTitle("LOAD TESTING " );
        tvServer.setText(Preferences.getWalletServerAddress(this));
        edCount.setText(String.valueOf(numUsersNeeded));

        // A missing preference shows 0, so the first run registers user number 1.
        String savedUser = Utility.getStringFromPref(this, LAST_SAVED_USER_KEY);
        savedUser = (savedUser == null) ? String.valueOf(0) : savedUser;
        edStartID.setText(savedUser);

        // The listener refers to t1, which is assigned by this statement; setLanguage runs only
        // once initialization reports anything other than ERROR.
        t1 = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    t1.setLanguage(Locale.UK);
                }
            }
        });

        ScreenUtils.enableUserInteraction(this, true);
    }

    @Override
    public void onPause(){
        // Stops any speech in progress when the screen leaves the foreground. The engine is
        // released in onDestroy, since t1 is only created in onCreate.
        if(t1 !=null){
            t1.stop();
        }
        super.onPause();
    }

    @Override
    public void onCancel(int requestCode) {
        // Braintree cancel and error end the chain: nothing after them schedules a further step.
        Logger.logError("TESTACTIVITY", "BT Add Payment Cancel");
        showMessage("BT Add payment Cancelled");
    }

    @Override
    public void onError(Exception e) {
        Logger.logError("TESTACTIVITY", "BT Add Payment Error");
        showMessage("BT Add payment Error " + e.getMessage());
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // The nonce stands for the tokenized card; only it, not the card number, is sent to the
        // wallet add-card call.
        String nonce = paymentMethodNonce.getNonce();
        String lastFourDigits = WalletUtils.getLastFourDigits(cardNumber);
        String cardProvider = WalletUtils.getCardTypeString(cardNumber);
        String cardType = "Credit/Debit";
        Logger.logError(TAG, "Card provider" + cardProvider);
        // Refreshes the static customer id from Preferences right before adding the card.
        customerID = Preferences.getCustomerID(this);
        updateCardServer(nonce, "CC Name", cardType, lastFourDigits, cardProvider);
    }

    @Override
    protected void onDestroy() {
        // This sets the flag and releases the speech engine. A doAgain runnable that is still
        // pending fires later and stops there.
        super.onDestroy();
        stopTesting();
        if(t1 !=null){
            t1.shutdown();
        }
    }
    /**
     * Each start re-reads the start field, so editing it between runs changes where numbering
     * continues.
     */
    public void initWalletTest(){
        loadStopped = false;
        runId++;
        counter = 0;
        // A non-empty field value is saved first, then the preference is read back, so an empty
        // field falls back to the last saved number.
        String savedUser = edStartID.getText().toString().trim();
        if(savedUser != null && !savedUser.isEmpty()){
            Utility.saveStringToPreferences(this, LAST_SAVED_USER_KEY, savedUser);
        }
        savedUser = Utility.getStringFromPref(this, LAST_SAVED_USER_KEY);
        // When neither the field nor the preference has a value, field and preference are both
        // reset to 0.
        if(savedUser == null || savedUser.isEmpty()){
            savedUser = "0";
            edStartID.setText("0");
            Utility.saveStringToPreferences(this, LAST_SAVED_USER_KEY, "0");
        }
        setTitle("LOAD TESTING : " + savedUser);
        // The saved value must be a decimal integer or parseInt throws; for example a saved 41
        // gives startCount 42, so the first user of the run is number 42.
        startCount = Integer.parseInt(savedUser) +1;

// Starts the first iteration; every later iteration begins here too, from doAgain.
getConfigurations();
    }

    /**
     * Only sets the flag; pending callbacks are not cancelled and check it themselves.
     */
    public void stopTesting() {
        loadStopped = true;
    }

    /**
     * First step of every iteration: fetches the LoginRadius configuration, stores the security
     * questions and moves on to the SOTT request.
     */
    public void getConfigurations() {
        // Stopping is checked here as well as in doAgain, so a stop that arrives just before the
        // delayed restart fires still ends the chain.
        if(loadStopped){
            if(t1 != null) {
                t1.speak("Load Stopped", TextToSpeech.QUEUE_FLUSH, null);
            }
            return;
        }
        LoginRadius.instance().getConfigurations(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.obj instanceof ConfigResponse) {

                    ConfigResponse configuration = (ConfigResponse) msg.obj;
                    List<UserRegistration> fields = configuration.getRegistrationFormSchema();

                    // Only a non-empty registration schema lets the iteration continue; an empty
                    // one is logged and the chain ends here.
                    if ((fields != null && !fields.isEmpty())) {
                        securityQuestions = configuration.getSecurityQuestions();
                        // Answers are rebuilt every iteration from the latest configuration before
                        // the SOTT request, since startReg sends them with the registration.
                        jsonObject = setSecurityQuestionDetails();
                        showMessage("LR Get Configurations...");
                        getLRSottToken();
                        Logger.logInfo(TAG, "Received Security Questions:: "
                                + securityQuestions.getQuestions().toString());
                        return true;
                    } else {
                        Logger.logError(TAG, "LR Registration Schema is invalid");

                        return false;
                    }

                } else if (msg.obj instanceof ErrorResponse) {
                    ErrorResponse errResponse = ((ErrorResponse) msg.obj);
                    Logger.logError(TAG, "Error getting Configurations: " + errResponse.getDescription()
                            + ", Code: " + errResponse.getErrorCode() + " Extra: " + errResponse.getExtraInfo());
                    showMessage("Error getting Configurations: " + errResponse.getDescription()
                            + ", Code: " + errResponse.getErrorCode() + " Extra: " + errResponse.getExtraInfo());

                    return false;
                }

                return false;
            }
        }));
    }

    /**
     * Builds a JSON object that maps each security question id to the same answer "q"; with no
     * questions it returns an empty object.
     */
    public JsonObject setSecurityQuestionDetails() {
        JsonObject securityQuestionField = new JsonObject();
        int siz = securityQuestions.getQuestions().size();
        for (int i = 0; i < siz; i++) {
            securityQuestionField.addProperty(securityQuestions.getQuestions().get(i).getQuestionId(), "q");
        }
        return securityQuestionField;
    }


    /**
     * Receives the SOTT service result; a non-empty token starts registration, while an empty or
     * missing token ends the chain without a message.
     */
    private Handler sottTokenHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg!= null && msg.obj!= null &&
                    msg.obj instanceof LRRetrieveSottObject) {
                LRRetrieveSottObject sottObject = (LRRetrieveSottObject) msg.obj;
                String sottToken = sottObject.getSottTokenToken();

                if (sottToken != null && !sottToken.isEmpty()) {
                    showMessage("SOTT Token Success");

                    // Registration uses the token passed here, so storing it in Preferences
                    // afterwards does not affect this call.
                    startReg(sottToken);
                    Preferences.setLRSOTT(TestActivity.this, sottToken);
                }
                return true;
            }
            return false;
        }
    });
    /**
     * Requests a SOTT token; the result arrives on sottTokenHandler.
     */
    public void getLRSottToken() {
        Logger.logInfo(TAG, "TEST >> Calling SOTT Token Service");

        final LRRetrieveSottService lrRetrieveSottService = new LRRetrieveSottService(TestActivity.this,
                this.sottTokenHandler);
        lrRetrieveSottService.setParams();

        lrRetrieveSottService.execute();
    }
    /**
     * Registers the next numbered user and, on success, stores its login data and creates its
     * payment customer.
     */
    public void startReg(String sottToken) {
        // User number is startCount plus counter; with startCount 42 and counter 2 the address
        // carries 44, and names become A2 and B2.
        String userEmail =  "abc" +(startCount+counter)+ "@gmail.com";
        JsonObject postData = LoginRadius
                .getRegistrationPostData("A"+ counter, "B"+counter, userEmail, "Qwertyuiop1",
                        jsonObject, false, "1000");

        Logger.logInfo(TAG,"Creating:: "  + userEmail);
        showMessage("Creating:: "  + userEmail);
        // Shows the number being created in the start field; a later start reads it back, even
        // when this registration fails.
        edStartID.setText(""+(startCount+counter));

        LoginRadius.instance().registerUser(this, postData, sottToken, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null && msg.obj != null) {

                    if (msg.obj instanceof RegisterResponse) {
                        // Only a successful registration response saves the number as last saved
                        // user, so the next run starts after it.
                        Utility.saveStringToPreferences(TestActivity.this, LAST_SAVED_USER_KEY, String.valueOf(startCount + counter));
                        final RegisterResponse profile = (RegisterResponse) msg.obj;
                        final Profile userProfile = profile.getData().getProfile();

                        if (userProfile != null) {
                            Logger.logError(TAG, "Wallet Registration Success " + userProfile.getEmail().get(0).getValue());
                            showMessage("BT Customer Created " + userProfile.getEmail().get(0).getValue());
                            // setProfile must run before the customer step: it fills the static
                            // email that login and the later steps read.
                            setProfile(profile, userProfile.getEmail().get(0).getValue());
                            // The LoginRadius uid of the new user is sent as the customer id.
                            createBraintreeCustomer(profile.getData().getProfile().getUid(), createCustomerHandler);
                        } else {
                            Logger.logError(TAG, "Wallet Registration Error: ");
                            // A response without a profile counts as a failed user and goes
                            // straight to the next iteration.
                            doAgain();
                        }
                        return true;
                    } else if (msg.obj instanceof ErrorResponse) {
                        // Handle registration response errors
                        ErrorResponse errorResponse = ((ErrorResponse) msg.obj);
                        Logger.logError(TAG, "ErrorResponse: Wallet Registration Error");


                        showMessage("Registration Error " + errorResponse.getMessage());

                        // Registration errors are spoken and then retried as the next user number
                        // after the doAgain delay; the failed number is not saved.
                        t1.speak(errorResponse.getMessage(), TextToSpeech.QUEUE_FLUSH, null);
                        doAgain();
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    /**
     * Copies email, uid, tokens and custom fields from the registration response into an LRLoginVO
     * and saves it in Preferences. The second parameter is never read; the email comes from the
     * response.
     */
    public void setProfile(RegisterResponse loginResponse, String UserUID) {
        LRLoginVO lrLoginDDataSet = new LRLoginVO();

        LREmailInfo emailInfo = new LREmailInfo();
        // Only the first email entry of the profile is used here and for the static email below.
        emailInfo.setEmailAddress(loginResponse.getData().getProfile().getEmail().get(0).getValue());

        LRProfile profile = new LRProfile();
        profile.setEmailInfo(emailInfo);
        profile.setuID(loginResponse.getData().getProfile().getUid());
        lrLoginDDataSet.setLrProfile(profile);
        lrLoginDDataSet.setAccessToken(loginResponse.getData().getAccessToken());
        lrLoginDDataSet.setRefreshToken(loginResponse.getData().getRefreshToken());
        lrLoginDDataSet.setSessionToken(loginResponse.getData().getSessionToken());

        LRCustomFields lrCustomFields = new LRCustomFields();
        lrCustomFields.setCustomFields(loginResponse.getData().getProfile().getCustomFields());
        lrLoginDDataSet.getLrProfile().setLrCustomFields(lrCustomFields);

        Logger.logInfo(TAG, "Reg Access Token received: " + (loginResponse.getData().getAccessToken() != null));
        // Saved login data is what forgotPasswordHandler later reads to get the uid for retrieving
        // cards.
        Preferences.setLRLoginData(this, lrLoginDDataSet);

        email = loginResponse.getData().getProfile().getEmail().get(0).getValue();
    }

    /**
     * Starts customer creation for the given id; the result goes to the handler passed in.
     */
    public void createBraintreeCustomer(String customerID, Handler handler) {
        Logger.logInfo(TAG, "Calling Customer Create : " + customerID);

        WalletCreateCustomerService createCustomer = new WalletCreateCustomerService(this, handler);
        createCustomer.setParams(customerID);
        createCustomer.execute();
    }

    /**
     * Continues to login only when the create-customer response reports success; a failure records
     * that the customer does not exist, logs an analytics event and ends the chain.
     */
    private android.os.Handler createCustomerHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            boolean success = false;
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletCreateCustomerObject) {
                    WalletCreateCustomerObject createCustomerObject = (WalletCreateCustomerObject) msg.obj;
                    success = createCustomerObject.getSuccess();
                    if (success) {
                        Logger.logInfo(TAG, "BrainTree Customer Created");
                        showMessage("BT Customer Created ");
                        // Login happens after customer creation so that later wallet calls run for
                        // a user that has both an account and a customer.
                        doLrLoginWithQuestions();
                    } else {
                        Logger.logInfo(TAG, "Create Customer Response Fail");
                        t1.speak("Create Customer Response Failed", TextToSpeech.QUEUE_FLUSH, null);
                        Preferences.setCustomerExists(TestActivity.this, false);
                        AXAAnalytics.logEvent("wallet",
                                "create_braintree_card_failure_response",
                                Utility.getAnalyticsHashMap(createCustomerObject.getCode(),
                                        Utility.objectToString(createCustomerObject)));
                    }
                    Logger.logInfo(TAG, "Create Customer response :" + success);
                    return true;
                }
            } else {
                Logger.logInfo(TAG, "Create Customer Fail");
            }
            return false;
        }
    });

    /**
     * Two-stage login: the public half of a fresh RSA key pair is sent with the credentials, and
     * the reply returns to loginWithPasswordHandler, which finishes the login.
     */
    public void doLrLoginWithQuestions(){
        generateSecurityKeys();

        // If the GenerateKeys constructor throws, rsaObject keeps the previous iteration's object;
        // it is null only when the very first creation fails.
        if (rsaObject != null) {
            // Creates new keys in the object, so the later decryption must use this same object.
            rsaObject.createKeys();
            // NO_WRAP keeps the Base64 public key on one line with no newlines.
            String publicKey = Base64.encodeToString(rsaObject.getPublicKey().getEncoded(), Base64.NO_WRAP);
            Logger.logError(TAG, "publicKey : " + publicKey);

            EncryptionService lrEncPinService = new EncryptionService(TestActivity.this, loginWithPasswordHandler);
            lrEncPinService.setParams(publicKey, email, password);
            lrEncPinService.execute();

        } else {
            showMessage("Login Encryption error");
            t1.speak("Login with Password Encryption error", TextToSpeech.QUEUE_FLUSH, null);
        }

    }

    /**
     * Schedules the next iteration two seconds later unless the run was stopped or replaced.
     */
    private void doAgain(){
        // Captures the run number now, so a stop followed by a new start before the delay ends is
        // detected when the runnable fires.
        final int scheduledRun = runId;
        // A new Handler here binds to the calling thread's looper; the callbacks that call doAgain
        // run on the main looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // On stop, the counter logged is the number of finished iterations, because
                // counter is only incremented when continuing.
                if(loadStopped ==true || scheduledRun != runId){
                    Logger.logInfo(TAG, "Created " + counter + ", Users.");
                    t1.speak("Stopped", TextToSpeech.QUEUE_FLUSH, null);
                    return;
                }
                showMessage("--------------------------------------------------");
                // The increment before getConfigurations gives the next registration a new number:
                // startCount plus the new counter.
                counter++;
                getConfigurations();
            }
        },2000);
    }


    /**
     * Handles the forgot-PIN email result; success immediately triggers the forgot-password email
     * for the same user, which continues the chain.
     */
    private android.os.Handler forgotPinHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean success = false;
            if (msg != null && msg.obj != null) {


                if (msg.obj instanceof WalletBaseVO) {
                    WalletBaseVO walletBaseVO = (WalletBaseVO) msg.obj;
                    success = walletBaseVO.getSuccess();
                    if (success) {
                        Logger.logInfo(TAG, "Forgot " + triggerEmailIdentifier + " Success");
                        showMessage("Forgot " + triggerEmailIdentifier.toUpperCase()+ " Success");
                        // Calls forgotPin with "password", which routes the next result to
                        // forgotPasswordHandler instead of this one.
                        forgotPin(email, "password");
                    }else {
                        Logger.logError(TAG, "Error Sending Email " + triggerEmailIdentifier);
                        showMessage(walletBaseVO.getMessage());
                    }
                    return true;
                }
                else if (msg.obj instanceof ErrorResponse) {
                    ErrorResponse errorResponse = (ErrorResponse) msg.obj;

                    // Two specific error codes show their own string resources and count as
                    // handled; any other code shows and speaks a generic error. None of these
                    // branches continue the chain.
                    if (938 == errorResponse.getErrorCode()) {
                        showMessage(getString(R.string.forgot_pwd_email_exists));
                        return true;

                    } else if (1122 == errorResponse.getErrorCode()) {
                        showMessage(getString(R.string.forgot_pwd_email_outoflimit));
                        return true;

                    } else {
                        showMessage(getString(R.string.wallet_error_unknown));
                        t1.speak(getString(R.string.wallet_error_unknown), TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            } else {
                Logger.logError(TAG, "Unexpected error in Forgot " + triggerEmailIdentifier.toUpperCase());
                showMessage("Unexpected error in Forgot " + triggerEmailIdentifier.toUpperCase());
                return true;
            }
            return false;
        }
    });

    /**
     * Same response handling as forgotPinHandler, but success moves on to retrieving cards for the
     * uid stored by setProfile.
     */
    private android.os.Handler forgotPasswordHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean success = false;
            if (msg != null && msg.obj != null) {


                if (msg.obj instanceof WalletBaseVO) {
                    WalletBaseVO walletBaseVO = (WalletBaseVO) msg.obj;
                    success = walletBaseVO.getSuccess();
                    if (success) {
                        Logger.logInfo(TAG, "Forgot " + triggerEmailIdentifier + " Success");
                        showMessage("Forgot " + triggerEmailIdentifier.toUpperCase()+ " Success");

                        // Reads the login data saved by setProfile in this iteration.
                        LRLoginVO lrLoginVO = Preferences.getLRLoginData(TestActivity.this);
                        retrieveCards(lrLoginVO.getLrProfile().getuID(), retrieveCardsHandler);

                    }else {
                        Logger.logError(TAG, "Error Sending Email " + triggerEmailIdentifier);
                        showMessage(walletBaseVO.getMessage());
                    }
                    return true;
                }
                else if (msg.obj instanceof ErrorResponse) {
                    ErrorResponse errorResponse = (ErrorResponse) msg.obj;

                    if (938 == errorResponse.getErrorCode()) {
                        showMessage(getString(R.string.forgot_pwd_email_exists));
                        return true;

                    } else if (1122 == errorResponse.getErrorCode()) {
                        showMessage(getString(R.string.forgot_pwd_email_outoflimit));
                        return true;

                    } else {
                        showMessage(getString(R.string.wallet_error_unknown));
                        t1.speak(getString(R.string.wallet_error_unknown), TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            } else {
                Logger.logError(TAG, "Unexpected error in Forgot " + triggerEmailIdentifier.toUpperCase());
                showMessage("Unexpected error in Forgot " + triggerEmailIdentifier.toUpperCase());
                return true;
            }
            return false;
        }
    });

    /**
     * Receives both login stages: first the encrypted AES key, then the final login result from
     * LRLoginByEmailService, which reuses this handler.
     */
    private android.os.Handler loginWithPasswordHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg != null && msg.obj != null) {
                // Second stage: a login result means the user is signed in, and the chain
                // continues with the user details lookup.
                if (msg.obj instanceof LRLoginVO) {
                    showMessage("Login Success");
                    checkUserMigration(email);
                    return true;

                }

                // First stage: the reply holds an AES key wrapped with the public key sent by
                // doLrLoginWithQuestions, plus the PIN value to protect.
                if (msg.obj instanceof AESEncryptionKeyVO) {
                    AESEncryptionKeyVO encryptionKeyVO = (AESEncryptionKeyVO) msg.obj;
                    String encryptedKey = encryptionKeyVO.getKey();
                    // An empty key ends the chain after logging failure analytics with the
                    // message's what code.
                    if (encryptedKey == null || encryptedKey.isEmpty()) {
                        showMessage("Encryption Error 1");
                        AXAAnalytics.logEvent("wallet",
                                "wallet_aes_key_call_fail", null);

                        AXAAnalytics.logEvent("wallet",
                                "wallet_aes_key_call_fail_response",
                                Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(encryptionKeyVO)));
                        return true;
                    } else {
                        Logger.logError(TAG, "2. AesKey : " + encryptedKey);
                        AXAAnalytics.logEvent("wallet",
                                "wallet_aes_key_call_success", null);
                    }

                    // The private key is Base64-encoded because DecryptRsa takes it as a string.
                    String privateKey = Base64.encodeToString(rsaObject.getPrivateKey().getEncoded(), Base64.NO_WRAP);
                    String decryptedAesKey = null;

                    try {
                         // Failure here is only logged; the null check below then ends the chain.
                         decryptedAesKey = DecryptRsa.decryptByPrivateKey(encryptedKey, privateKey);
                    }catch (Exception ex){
                        Logger.logError(TAG, ex);
                        showMessage("Encryption Error 2");
                    }
                    Logger.logError(TAG, "3. decryptedAes received: " + (decryptedAesKey != null));
                    if(decryptedAesKey == null) {
                        showMessage("Encryption Error 3");
                        return false;
                    }
                    String encryptedPin = null;
                    try{
                        // The PIN from the reply is encrypted with the unwrapped AES key and sent
                        // as the login credential below.
                        encryptedPin= Encryption.encryptData(encryptionKeyVO.getPin(), decryptedAesKey);
                    }
                    catch (Exception ex){
                        Logger.logError(TAG, ex);
                        showMessage("Encryption Error 4");
                    }

                    Logger.logError(TAG, "4. encryptedPin : " + encryptedPin);
                    if(encryptedPin == null) {
                        showMessage("Encryption Error 5");
                        return false;
                    }
                    // Passing this same handler makes the final login result arrive in the
                    // LRLoginVO branch above.
                    LRLoginByEmailService lrLoginByEmailService = new LRLoginByEmailService(TestActivity.this, loginWithPasswordHandler);
                    lrLoginByEmailService.setParams(email, encryptedPin, null);
                    lrLoginByEmailService.execute();

                }
                else if(msg.obj instanceof ErrorVO) {
                    // Error replies are only shown; the chain ends here.
                    showMessage("Error 1");

                }
            } else{
                showMessage("Error Login/Encryption");
                return false;
            }
            return false;
        }
    });

    /**
     * Encrypts the email and triggers a forgot email of the given kind; "pin" sends the result to
     * forgotPinHandler and any other value to forgotPasswordHandler.
     */
    private void forgotPin(final String lrEmail, String identifier) {
        // Stored before the asynchronous call so the forgot handlers log the kind requested last.
        triggerEmailIdentifier = identifier;

        ArrayList<String> encryptionList = new ArrayList<>();
        encryptionList.add(lrEmail);

        // The null argument here leaves the access token out of the encryption request, unlike
        // retrieveCards.
        Encryption.getEncryptedString(this, encryptionList, null,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.obj instanceof EncryptedDataVO) {
                            EncryptedDataVO encryptedDataVO = (EncryptedDataVO) msg.obj;
                            // The first encrypted entry is the email, since the list holds only
                            // that value; the encryption token goes along with it.
                            TriggerEmail triggerEmail = new TriggerEmail(TestActivity.this,
                                    identifier.contentEquals("pin") ? forgotPinHandler : forgotPasswordHandler);
                            triggerEmail.setParams(encryptedDataVO.getEncryptedArray().get(0),
                                    identifier, encryptedDataVO.getToken());
                            triggerEmail.execute();
                        }
                        // An encryption error is shown and spoken, and the chain ends here.
                        if (msg.obj instanceof ErrorVO) {
                            showMessage("Encryption Failed " + triggerEmailIdentifier.toUpperCase());
                            t1.speak("Forgot " + identifier + " Encryption Failed", TextToSpeech.QUEUE_FLUSH, null);
                        }

                        return false;
                    }
                }));

    }

    /**
     * Passes 2048 to GenerateKeys; the keys themselves are created later by createKeys. Exceptions
     * are only logged.
     */
    private void generateSecurityKeys() {
        try {
            showMessage("Generating Keys...");
            rsaObject = new GenerateKeys(2048);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }
    /**
     * Encrypts the email and fetches the LoginRadius user details with it; the result goes to
     * fetchUserHandler.
     */
    public void checkUserMigration(String lrEmail) {
        showMessage("Fetching LR User Details...");
        ArrayList<String> secParams = new ArrayList<>();
        secParams.add(lrEmail);

        // Only the first encrypted value is used, matching the one-item list.
        Encryption.getEncryptedString(this, secParams,
                null, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.obj instanceof EncryptedDataVO) {
                            EncryptedDataVO encryptionList = (EncryptedDataVO) msg.obj;
                            fetchLRUserDetailsWithHeader(encryptionList.getEncryptedArray().get(0),
                                    encryptionList.getToken(), fetchUserHandler);
                        }

                        if (msg.obj instanceof ErrorVO) {
                            showMessage("Encryption Error During Fetch LR User Details.");
                            t1.speak("Encryption Error During Fetch LR User Details.", TextToSpeech.QUEUE_FLUSH, null);
                        }

                        return false;
                    }
                }));
    }

    /**
     * Starts the user details request with an already encrypted email and its token.
     */
    public void fetchLRUserDetailsWithHeader(final String encryptedEmail, final String token, Handler handler) {
        Logger.logInfo(TAG, "Calling Fetch LR User Details");
        LRFetchUserDetailsService lrFetchService = new LRFetchUserDetailsService(this, handler);
        lrFetchService.setParams(encryptedEmail, token);
        lrFetchService.execute();
    }

    /**
     * Continues to the forgot-PIN step only for a successful response with a nonzero code.
     */
    private android.os.Handler fetchUserHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean success = false;
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof LRUserDetailsVO) {
                    LRUserDetailsVO userDetailsVO = (LRUserDetailsVO) msg.obj;
                    // Code stays 0 when the response has no WalletBaseVO; the success check below
                    // then fails too.
                    int code = 0;
                    if(userDetailsVO.getWalletBaseVO() != null){
                        code = userDetailsVO.getWalletBaseVO().getCode();
                    }

                    success = userDetailsVO.getWalletBaseVO() != null && userDetailsVO.getWalletBaseVO().getSuccess();
                    if(success) {
                        // A success flag with code 0 is still treated as an error, and the chain
                        // ends without speech.
                        if(code == 0) {
                            showMessage("Fetching LR User Details ERROR.!!");
                            return false;
                        }else {
                            showMessage("Fetching LR User Details SUCCESS.!!");
                            forgotPin(email, "pin");
                        }

                    }else{
                        showMessage("Fetching LR User Details ERROR.!!");
                        t1.speak("Fetching LR User Details ERROR.", TextToSpeech.QUEUE_FLUSH, null);
                    }

                    return true;
                }
            } else {
                showMessage("Fetching LR User Details Failed.!!");
                return false;
            }

            return false;
        }
    });

    /**
     * Encrypts uid and stored email, with the access token, and then requests the user's cards;
     * the result goes to the handler passed in.
     */
    public void retrieveCards(final String lrUID, Handler handler) {
        Logger.logDebug(TAG, "Calling Retrieve Cards : " + lrUID);
        showMessage("Retrieving Cards..." + lrUID);
        final String emailId = Preferences.getEmaiID(this);

        // Either value missing ends the chain before any request.
        if (lrUID == null || emailId == null) {
            showMessage("Empty CustomeID/Email");
            return;
        }

        // Order matters: the encrypted array is read back as uid at index 0 and email at index 1.
        ArrayList<String> secParams = new ArrayList<>();
        secParams.add(lrUID);
        secParams.add(emailId);
        Encryption.getEncryptedString(this, secParams,
                Preferences.getAccessToken(this), new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.obj instanceof EncryptedDataVO) {
                            EncryptedDataVO encryptionList = (EncryptedDataVO) msg.obj;

                            // Exactly two encrypted values are required; any other count shows an
                            // encryption failure and ends the chain.
                            if (encryptionList != null && encryptionList.getEncryptedArray() != null
                                    && encryptionList.getEncryptedArray().size() == 2) {
                                WalletRetrieveCardsService retrieveCardsService = new WalletRetrieveCardsService(TestActivity.this, handler);
                                retrieveCardsService.setParams(encryptionList.getEncryptedArray().get(0),
                                        encryptionList.getEncryptedArray().get(1));
                                retrieveCardsService.execute();

                            } else {
                                showMessage("Encryption Failed");

                            }
                        }

                        if (msg.obj instanceof ErrorVO) {
                            showMessage("Retrieve Cards Failed.");
                            t1.speak("Retrieve Cards Failed.", TextToSpeech.QUEUE_FLUSH, null);
                        }
                        return false;
                    }
                }));
    }

    /**
     * A successful card list moves on to fetching a Braintree client token; the cards themselves
     * are not inspected.
     */
    private Handler retrieveCardsHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean success = false;
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletRetrieveCardsObject) {
                    WalletRetrieveCardsObject retrieveObject = (WalletRetrieveCardsObject) msg.obj;
                    success = retrieveObject.getSuccess();
                    if (success) {
                        Logger.logInfo(TAG, "Retrieve Cards response Success");

                        showMessage("Retrieve Cards Success!!");
                        getClientToken(clientTokenHandler);

                    } else {
                        Logger.logInfo(TAG, "Retrieve Cards Response Fail");
                        showMessage("Retrieve Cards Failed!!");
                        t1.speak("Retrieve Cards Failed.", TextToSpeech.QUEUE_FLUSH, null);
                    }
                    return true;
                }
            } else {
                Logger.logInfo(TAG, "Retrieve Cards Fail");
                showMessage("Retrieve Cards Failed!!");
                return false;
            }
            return false;
        }
    });

    /**
     * Requests a client token for Braintree; the result goes to the handler passed in.
     */
    public void getClientToken(Handler handler) {
        Logger.logDebug(TAG, "Calling Client Token Service");
        WalletGetClientTokenService clientTokenService = new WalletGetClientTokenService(this, handler);
        clientTokenService.setParams();
        clientTokenService.execute();
    }

    /**
     * On success with a non-null token, card tokenization starts; otherwise a message is shown and
     * the chain ends.
     */
    private Handler clientTokenHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            boolean success;
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletClientTokenObject) {
                    WalletClientTokenObject clientTokenObject = (WalletClientTokenObject) msg.obj;
                    success = clientTokenObject.isSuccess();
                    clientToken = clientTokenObject.getClientToken();
                    String message= clientTokenObject.getMessage();
                    if (success) {
                        if (clientToken != null) {
                            getTokenizedCard(clientToken);
                        } else {
                            Logger.logInfo(TAG, "Client Token Response Fail");
                            showMessage(getString(R.string.add_card_fail_message));
                        }
                    } else {
                        showMessage("Client Token Failed: " + message);
                        t1.speak("Client Token Failed.", TextToSpeech.QUEUE_FLUSH, null);
                    }
                    Logger.logInfo(TAG, "Client Token response :" + clientToken);
                    return true;
                }
            } else {
                Logger.logInfo(TAG, "Client Token Fail");
                return false;
            }
            return false;
        }
    });
    /**
     * Tokenizes the fixed card with Braintree. The fragment attaches to this activity, which
     * receives the nonce in onPaymentMethodNonceCreated or a failure in onError or onCancel. Any
     * exception here is logged and shown, and the run stops at this step.
     */
    private void getTokenizedCard(String clientToken) {

        // Fixed test card details; every iteration tokenizes the same card.
        CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(cardNumber)
                .expirationDate("05/2022")
                .cvv("123")
                .postalCode("02169");

        try {
            // The fragment is bound to this activity, so the listener callbacks defined at the top
            // of the class receive the result.
            BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(this, clientToken);
            Card.tokenize(braintreeFragment, cardBuilder);

        } catch (Exception e) {
            Logger.logError(TAG, e);
            showMessage("BT Tokenize Card Error " + e.getMessage());
        }
    }

    /**
     * After a card is added, the same card, identified by type and last four digits, is made the
     * default; a failure ends the chain.
     */
    private android.os.Handler addCardHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean success = false;
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletAddCardObject) {
                    WalletAddCardObject addCardObject = (WalletAddCardObject) msg.obj;
                    success = addCardObject.getSuccess();
                    int code = addCardObject.getCode();
                    String message = addCardObject.getMessage();
                    if (success) {
                        showMessage("Add Card Success");
                        // Uses the static customerID set when the nonce arrived.
                        setDefaultCard(customerID, VISA_CARD, WalletUtils.getLastFourDigits(cardNumber));

                    } else {
                        Logger.logInfo(TAG, "Add Card Response Fail");
                        showMessage("Add Card Fail");
                        t1.speak("Add Card Failed.", TextToSpeech.QUEUE_FLUSH, null);
                    }
                    Logger.logInfo(TAG, "Add Card response :" + success);
                    return true;
                }
            } else {
                Logger.logInfo(TAG, "Add Card Fail");
                return false;
            }
            return false;
        }
    });

    /**
     * Adds the tokenized card under a holder name with a random suffix from blockingCharacters
     * appended.
     */
    public void updateCardServer(String nonce, String cardHolderName, String methodType,
                                 String lastFourDigits, String cardProvider) {
        String cardName= cardHolderName;

        // nextInt with the array length returns an index from 0 to length minus 1, so every entry
        // can be chosen.
        int blockingCharactersIndex = random.nextInt(blockingCharacters.length);
        // For example, index 0 selects "4" and the name becomes the holder name, a backslash,
        // "0x4" and three dots.
        String escapedBlockingCharacter =  "\\0x" + blockingCharacters[blockingCharactersIndex];
        cardName =cardHolderName + escapedBlockingCharacter + "...";

        WalletAddCardService addCard = new WalletAddCardService(this, addCardHandler);
        showMessage("Adding Card: " + cardName + ", cardType: "+ methodType + ", lastFourDigits: " + lastFourDigits+ ", cardProvider: " + cardProvider );
        // The suffixed name is sent as given; the other values pass through unchanged.
        addCard.setParams(customerID, nonce, cardName, methodType,
                lastFourDigits, cardProvider);
        addCard.execute();
    }

    /**
     * A successful delete leads to logout, which schedules the next iteration; a failure logs
     * analytics and ends the chain.
     */
    private android.os.Handler deleteCardHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean success = false;
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletDeleteCardObject) {
                    WalletDeleteCardObject deleteCardObject = (WalletDeleteCardObject) msg.obj;
                    success = deleteCardObject.getSuccess();
                    int code = deleteCardObject.getCode();
                    String message = deleteCardObject.getMessage();
                    if (success) {
                        showMessage("Delete Card Success");
                        // Logout runs before the success analytics event is logged.
                        logout();

                        AXAAnalytics.logEvent("wallet",
                                "wallet_delete_card_success", null);
                    } else {

                        showMessage("Delete Card Failure");
                        t1.speak("Delete Card Failed.", TextToSpeech.QUEUE_FLUSH, null);
                        AXAAnalytics.logEvent("wallet",
                                "wallet_delete_card_fail", null);
                        AXAAnalytics.logEvent("wallet",
                                        "wallet_delete_card_failure_response",
                                        Utility.getAnalyticsHashMap(code, Utility.objectToString(deleteCardObject)));

                    }
                    Logger.logDebug(TAG, "Delete Card response :" + success);
                    return true;
                }
            } else {
                Logger.logDebug(TAG, "Backend Fail");
                showMessage("Delete Card Backend Fail");
                return false;
            }
            return false;
        }
    });

    /**
     * Deletes the card identified by customer, card type and last four digits; the result goes to
     * deleteCardHandler.
     */
    private void deleteCard(String customerID, String cardType, String lastFourDigits) {
        Logger.logInfo(TAG, "Calling Delete Card : " + customerID);
        WalletDeleteCardService deleteCardService = new WalletDeleteCardService(this, deleteCardHandler);
        deleteCardService.setParams(customerID, cardType, lastFourDigits);
        deleteCardService.execute();
    }

    /**
     * Handles the set-default response, which arrives as a card list object; success requests a
     * payment token for the same card.
     */
    private android.os.Handler defaultHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean success = false;
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletRetrieveCardsObject) {
                    WalletRetrieveCardsObject retrieveObject = (WalletRetrieveCardsObject) msg.obj;
                    success = retrieveObject.getSuccess();
                    if (success) {
                        Logger.logInfo(TAG, "Retrieve Cards response Success");

                        showMessage("Default Set Success");
                        getPaymentToken(customerID, "VISA", WalletUtils.getLastFourDigits(cardNumber),
                                paymentTokenHandler);
                    } else {
                        Logger.logInfo(TAG, "Retrieve Cards Response Fail");
                        showMessage("Default Set Failed");
                        t1.speak("Default Set Failed.", TextToSpeech.QUEUE_FLUSH, null);

                    }
                    return true;
                }
            } else {
                Logger.logDebug(TAG, "Backend Fail");
                showMessage("Default Set Backend fail");
            }
            return false;
        }
    });

    /**
     * Marks the given card as default; the result goes to defaultHandler.
     */
    public void setDefaultCard(final String customerId, final String cardType, final String lastFourDigits) {

        WalletSetDefaultCardService defaultCardService = new WalletSetDefaultCardService(TestActivity.this,
                defaultHandler);
        defaultCardService.setParams(customerId, cardType, lastFourDigits);

        defaultCardService.execute();
    }

    /**
     * Requests a payment token for the given card; the result goes to the handler passed in.
     */
    public void getPaymentToken(final String customerID, final String cardType,
                                final String lastFourDigits, Handler handler) {
        Logger.logDebug(TAG, "Calling Payment Token : " + customerID + ":" + cardType);
        WalletPaymentTokenService walletPaymentTokenService = new WalletPaymentTokenService(this, handler);
        walletPaymentTokenService.setParams(customerID, cardType, lastFourDigits);
        walletPaymentTokenService.execute();
    }

    /**
     * Whatever the success flag, any payment token response moves on to deleting the card; only a
     * failure is spoken.
     */
    private android.os.Handler paymentTokenHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean success = false;
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletPaymentTokenObject) {
                    WalletPaymentTokenObject tokenObject = (WalletPaymentTokenObject) msg.obj;
                    success = tokenObject.getSuccess();
                    if (success) {
                        showMessage("Starting Delete Card");
                    }
                    Logger.logInfo(TAG, "Payment Token response :" + success);

                    if (!success) {
                        t1.speak("Payment Token response : " + success, TextToSpeech.QUEUE_FLUSH, null);
                    }
                    showMessage("Payment Token response :" + success);
                    // Deleting the card every iteration keeps each new user with no saved cards
                    // when it logs out.
                    deleteCard(customerID, VISA_CARD, WalletUtils.getLastFourDigits(cardNumber));

                    return true;
                }
            } else {
                Logger.logInfo(TAG, "Client Token Fail");
                showMessage("Client Token Fail.");
                return false;
            }
            return false;
        }
    });

    /**
     * Logs the current user out through LoginRadius and then schedules the next iteration.
     */
    private void logout() {
        LoginRadius.instance().doLRLogout(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                showMessage("Logout Success");
                // Any reply schedules the next iteration, before its type or result is checked, so
                // the loop continues even when logout reports failure.
                doAgain();

                // Only a RegisterResponse reply carries a posted flag to report; other replies
                // just continue.
                if(msg.obj instanceof RegisterResponse) {
                    RegisterResponse response = (RegisterResponse) msg.obj;

                    if (response.getIsPosted()) {
                        Logger.logInfo(TAG, "Logged Out Successfully...");
                    } else {
                        showMessage("Logout Failed");
                        t1.speak("Logout Failed.", TextToSpeech.QUEUE_FLUSH, null);
                    }
                }

                return false;
            }
        }));
    }
    /**
     * Created in onCreate and used to speak failures; stopped in onPause and shut down in
     * onDestroy.
     */
    TextToSpeech t1;
    /**
     * Can be called from any callback; the text is appended and the count refreshed later, on the
     * main looper.
     */
    public void showMessage(final String message) {
        handler.post(new Runnable() {
            public void run() {
                testStatus.append(message + "\n");
                // Refreshes the visible count on every message, so it shows finished iterations as
                // counter changes.
                tvUserCount.setText(String.valueOf(counter));
            }
        });
    }
}
