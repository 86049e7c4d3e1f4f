/*
 * Hosts a sign-up web page in a WebView, fills its form from intent extras by injecting jQuery,
 * and finishes with RESULT_OK once the page shows a success message. onCreate loads the URL and
 * arms a 20-second timeout. MyWebViewClient waits for a page that finishes after a URL override,
 * then runs the fill script 2.5 seconds later through evalJs. A filled form starts a Timer that
 * polls checkRegComplete every second on the UI thread. Done and back finish with RESULT_CANCELED,
 * while load errors and the timeout show an error dialog and tear down the WebView.
 */
package com.dravitro.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovan.mcscan.R;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.velvatra.mobile.wifi.WiFiConnectionManager;

import java.util.Timer;
import java.util.TimerTask;

public class OnlineRegActivity extends BaseFragmentActivity {
    private static final String TAG = "OnlineRegActivity";

    private WebView mWebView;
    private ParentLayout parentLayout;
    private RelativeLayout relativeLayout;
    private RelativeLayout.LayoutParams rlp, lp2;
    private Context context;
    /**
     * timeOutRunnable reports an error only if pageTimedOut is still true 20 seconds after loading
     * starts. delayCloseRunnable finishes with RESULT_OK. Both stay null when onCreate returns
     * early.
     */
    private Runnable timeOutRunnable = null, delayCloseRunnable = null;
    private Timer regCompletedCheckTimer;
    /**
     * Set by shouldOverrideUrlLoading and reset by onPageStarted. onPageFinished therefore skips a
     * page that was followed by an override since the last page start.
     */
    private boolean isRedirected;
    private ProgressDialog pd;
    /**
     * Set true by onPageFinished while no URL override has happened yet, and cleared when a page
     * after an override finishes.
     */
    private Boolean pageTimedOut = false;
    private Handler handler;
    private TextView btnDone;
    private View customActionbarView;
    /**
     * Compared case-sensitively against the text read by regCompleteJs after all spaces are
     * removed from both. checkRegComplete reassigns this static field to its space-free form,
     * which stays the same on repeated calls.
     */
    private static String regCompleteCheckString = "thank you! you now have an online account.";
    /**
     * Reads the inner HTML of the success element. The callbacks treat a null or "null" result as
     * no content.
     */
    private static String regCompleteJs = "$('div[data-require=\"coremetrics-registration-success\"]').html()";
    /**
     * Becomes true at the first URL override and is never reset. Until then onPageFinished only
     * sets pageTimedOut.
     */
    private boolean urlOverrided = false;

    /**
     * Done finishes with RESULT_CANCELED. checkRegComplete hides it once success is seen, so only
     * the delayed RESULT_OK close remains.
     */
    public void setUpActionBars() {
        customActionbarView = setUpActionBarForOnlineReg(this);
        if (customActionbarView != null) {
            final TextView text = (TextView) customActionbarView.findViewById(R.id.title);
            text.setText("SIGN UP");
            ((TextView) customActionbarView.findViewById(com.telrovan.mcscan.R.id.done)).setText("Done");
            btnDone = (TextView) customActionbarView.findViewById(com.telrovan.mcscan.R.id.done);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMessageBack(RESULT_CANCELED);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Without a network the error dialog is shown and onCreate returns before any layout,
        // handler or runnable exists, which is why onDestroy and removeCallBacks check for null.
        if (!WiFiConnectionManager.isConnectedToNetwork(this)) {
            showAlertDialog(
                    context,
                    getString(com.telrovan.mcscan.R.string.connection_error),
                    getString(com.telrovan.mcscan.R.string.webpage_load_error_msg),
                    false);

            AXAAnalytics.logEvent(
                    "connection_error", "connection_error_app_reg_login",
                    com.dravitro.util.Utility.getAnalyticsHashMap(-1, getString(com.telrovan.mcscan.R.string.webpage_load_error_msg)));

            return;
        }
        // The progress dialog stays up until evalJs gets a result, an error occurs or the timeout
        // fires.
        pd = com.dravitro.util.Utility.showPD(this, getString(com.telrovan.mcscan.R.string.loading_reg_message));

        setUpActionBars();

        parentLayout = new ParentLayout().invoke();
        lp2 = parentLayout.getLp2();
        relativeLayout = parentLayout.getRelativeLayout();
        rlp = parentLayout.getRlp();

        initWebView(lp2);
        relativeLayout.addView(mWebView);
        setContentView(relativeLayout, rlp);

        // Each extra is read as given, so a missing one arrives as null and is passed to the fill
        // script.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            String regUrl = extras.getString("reg_url");
            String regCard = extras.getString("reg_card");
            String userFirstName = extras.getString("reg_first_name");
            String userLastName = extras.getString("reg_last_name");
            Logger.logInfo(TAG, "URL : " + regUrl);

            //Setting the fields with right data
            String js = setTheFieldsInWebView(userFirstName, userLastName, regCard);


            // The fill script is built once and held by the client, which runs it only after a
            // post-override page finishes.
            mWebView.setWebViewClient(new MyWebViewClient(js));

            mWebView.loadUrl(regUrl);

            handler = new Handler();

            timeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (pageTimedOut) {
                        com.dravitro.util.Utility.hidePD(pd);
                        showAlertDialog(
                                context,
                                getString(com.telrovan.mcscan.R.string.connection_error),
                                getString(com.telrovan.mcscan.R.string.webpage_load_error_msg),
                                false);

                        AXAAnalytics.logEvent(
                                "connection_error", "connection_error_app_reg_login",
                                com.dravitro.util.Utility.getAnalyticsHashMap(-1, getString(com.telrovan.mcscan.R.string.webpage_load_error_msg)));

                        stopLoadingWebPage();
                    }
                }
            };

            delayCloseRunnable = new Runnable() {
                @Override
                public void run() {
                    sendMessageBack(RESULT_OK);
                }
            };


            // Clears any earlier timeout before arming one 20000 ms out.
            removeCallBacks();
            handler.postDelayed(timeOutRunnable, 20000);

        } else {

            Logger.logError(TAG, "Missing Parameters.");
            sendMessageBack(RESULT_CANCELED);
        }

    }

    /**
     * Stops the load, drops cached content, hides the view and detaches both clients so no further
     * callbacks arrive, then destroys the WebView.
     */
    private void stopLoadingWebPage() {
        mWebView.stopLoading();
        mWebView.clearCache(true);
        mWebView.setVisibility(View.GONE);
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.destroy();
    }

    /**
     * Under Utility.isGL() the dialog's OK button finishes with RESULT_CANCELED, and status sets
     * whether the dialog can be cancelled. Otherwise the dialog is left to GenericDialogs.
     */
    public void showAlertDialog(final Context context, final String title, final String message, final boolean status) {

        if (com.dravitro.util.Utility.isGL()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(status);
            alert.setNeutralButton(com.telrovan.mcscan.R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendMessageBack(RESULT_CANCELED);
                }
            }).create().show();
        } else {
            GenericDialogs.showAlertDialog(context, title, message, status);
        }
    }

    /**
     * On API 19 and up the script's result picks the next step. A non-null value reveals the page,
     * hides the progress dialog and starts polling. Null or the text "null" reloads the URL and
     * hides the view, leading back through onPageFinished. Below API 19 the script runs through a
     * javascript: URL with no result, so the page is always shown and polling started.
     */
    private void evalJs(final WebView view, final String js, final String url) {

        Logger.logInfo(TAG, "Webpage Load Completed...");

        if (android.os.Build.VERSION.SDK_INT >= 19) {
            view.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                    Logger.logInfo(TAG, "onReceiveValue: " + s);

                    if (s != null && !("null".contentEquals(s.trim()))) {

                        mWebView.setVisibility(View.VISIBLE);
                        com.dravitro.util.Utility.hidePD(pd);
                        startRegCompleteTimer(view);
                    } else {
                        Logger.logError(TAG, "onReceiveValue: NULL Reloading");
                        mWebView.loadUrl(url);
                        mWebView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            com.dravitro.util.Utility.hidePD(pd);
            startRegCompleteTimer(view);
            view.loadUrl("javascript:" + js);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any previous timer is cancelled so only one poll runs. For example, started at t=0, checks
     * run at 5 s, 6 s, 7 s and onward until success, an error or onDestroy.
     */
    private void startRegCompleteTimer(final WebView view) {
        if (regCompletedCheckTimer != null) {
            regCompletedCheckTimer.cancel();
        }
        regCompletedCheckTimer = new Timer();

        regCompletedCheckTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                startRegCompleteCheckTimer(view);
            }
        }, 5000, 1000);
    }

    /**
     * Timer tasks run off the main thread, so the check is posted to the UI thread, where WebView
     * calls must be made.
     */
    private void startRegCompleteCheckTimer(final WebView view) {

        Logger.logInfo(TAG, "Timer Running...");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkRegComplete(view);
            }
        });
    }

    private void checkRegComplete(final WebView view) {
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            view.evaluateJavascript(regCompleteJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s != null && !("null".contentEquals(s.trim()))) {
                        // Removing every space lets spacing in the markup differ. For example the
                        // expected text becomes thankyou!younowhaveanonlineaccount., which is then
                        // searched for inside the quoted HTML string the callback receives.
                        s = s.replaceAll(" ", "").trim();
                        regCompleteCheckString = regCompleteCheckString.replaceAll(" ", "").trim();
                        if (s.contains(regCompleteCheckString.trim())) {
                            btnDone.setVisibility(View.GONE);
                            // Stopping the timer here means delayCloseRunnable is posted once.
                            if (regCompletedCheckTimer != null) {
                                regCompletedCheckTimer.cancel();
                                regCompletedCheckTimer = null;
                            }
                            // Zooms fully out and scrolls to the top, so the success message is in
                            // view for the 3000 ms before RESULT_OK closes the activity.
                            view.setInitialScale(1);
                            view.getSettings().setLoadWithOverviewMode(true);
                            view.getSettings().setUseWideViewPort(true);
                            view.scrollTo(0, 0);
                            handler.postDelayed(delayCloseRunnable, 3000);
                        }
                    }
                }
            });
        } else {
            // Below API 19 the expression runs inside void() and no result is read, so this branch
            // never posts the close runnable.
            view.loadUrl("javascript:void(" + regCompleteJs + ");");
        }
    }

    /**
     * The view starts hidden, and evalJs reveals it once the fill script reports a result.
     * JavaScript must be on for the injected jQuery. LOAD_NO_CACHE makes each load fetch from the
     * network.
     */
    private void initWebView(RelativeLayout.LayoutParams lp2) {

        mWebView = new WebView(this);

        mWebView.setVisibility(View.GONE);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= 19) {
            mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        mWebView.setLayoutParams(lp2);
    }

    /**
     * Builds one script in a fixed order. It reveals the lookup form and sets the name and card
     * fields. It then fires blur and change so the page's handlers see the new values, and finally
     * presses the lookup button. Every value passes through escapeJs because it sits inside single
     * quotes.
     */
    private String setTheFieldsInWebView(String userFirstName, String userLastName, String regCard) {

        String js = "$('.lookup-on').click();";

        js += "$('#firstName').val('" + escapeJs(userFirstName) + "');";

        js += "$('#lastName').val('" + escapeJs(userLastName) + "');";

        js += "$('#lastName-lookup').val('" + escapeJs(userLastName) + "');";

        js += "$('#cardNumber').val('" + escapeJs(regCard) + "');";

        js += "$('#cardNumber').trigger('blur');";

        js += "$('#lastName-lookup').trigger('change');";

        js += "$('#cardNumber').trigger('change');";

        js += "$('#registration-lookup-button').click();";

        return js;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // A null value comes back as null, which the string concatenation in setTheFieldsInWebView
        // writes as the word null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again. For example O'Neil becomes O\'Neil.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Stops the poll timer and every pending runnable on the handler. Either may be null when
     * onCreate returned early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (regCompletedCheckTimer != null) {
            regCompletedCheckTimer.cancel();
            regCompletedCheckTimer = null;
        }

        if (handler != null) {
            handler.removeCallbacks(timeOutRunnable);
            handler.removeCallbacks(delayCloseRunnable);
            // This also removes the 2500 ms evalJs runnable posted by MyWebViewClient, which is
            // held in no field.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sets the result with no data Intent and finishes the activity.
     */
    private void sendMessageBack(int resultOk) {
        setResult(resultOk, null);
        finish();
    }

    @Override
    public void onBackPressed() {
        sendMessageBack(RESULT_CANCELED);
        // The cancelled result is set before the default back handling, which also finishes the
        // activity.
        super.onBackPressed();
    }

    /**
     * Removes only the timeout runnable. The delayed close and eval runnables stay queued.
     */
    private void removeCallBacks() {
        if (handler != null) {
            handler.removeCallbacks(timeOutRunnable);
        }
    }

    /**
     * invoke must run before the getters, which return null until then. rlp fills the screen for
     * setContentView, and lp2 fills and centres the WebView.
     */
    private class ParentLayout {
        private RelativeLayout relativeLayout;
        private RelativeLayout.LayoutParams rlp, lp2;

        public RelativeLayout getRelativeLayout() {
            return relativeLayout;
        }

        public RelativeLayout.LayoutParams getRlp() {
            return rlp;
        }

        public RelativeLayout.LayoutParams getLp2() {
            return lp2;
        }

        public ParentLayout invoke() {
            relativeLayout = new RelativeLayout(context);
            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
            return this;
        }
    }

    class MyWebViewClient extends WebViewClient {
        String js;

        public MyWebViewClient(String js) {
            this.js = js;
        }

        /**
         * This overload is called from API 23 up and fires for subresource failures as well as the
         * main page. Only a main page failure tears down the page and shows the error dialog.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error ) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !request.isForMainFrame()) {
                return;
            }

            // The timeout and the poll are stopped before teardown so neither acts on the
            // destroyed WebView.
            removeCallBacks();
            if (regCompletedCheckTimer != null) {
                regCompletedCheckTimer.cancel();
                regCompletedCheckTimer = null;
            }
            com.dravitro.util.Utility.hidePD(pd);

            showAlertDialog(
                    context,
                    getString(com.telrovan.mcscan.R.string.connection_error),
                    getString(com.telrovan.mcscan.R.string.webpage_load_error_msg),
                    false);

            AXAAnalytics.logEvent(
                    "connection_error", "connection_error_app_reg_login",
                    com.dravitro.util.Utility.getAnalyticsHashMap(-1, getString(com.telrovan.mcscan.R.string.webpage_load_error_msg)));

            stopLoadingWebPage();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logInfo(TAG, "redirecting...");
            isRedirected = false;
        }

        /**
         * Records the redirect and sets urlOverrided, so later finished pages can reach the fill
         * step.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logInfo(TAG, "shouldOverrideUrlLoading...");
            view.loadUrl(url);
            isRedirected = true;
            urlOverrided = true;
            return false;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);

            // Before any override a finished page only sets pageTimedOut, so the 20 s runnable
            // reports an error unless a later post-override finish clears it first.
            if (!urlOverrided) {
                Logger.logInfo(TAG, "NOT urlOverrided...");
                pageTimedOut = true;
                return;
            }

            if (isRedirected) {
                Logger.logInfo(TAG, "isRedirected...");
                return;
            }

            Logger.logInfo(TAG, "onPageFinished...");

            // Clearing the flag and removing the timeout means a page that gets this far is never
            // reported as timed out.
            pageTimedOut = false;
            removeCallBacks();

            Handler handler = OnlineRegActivity.this.handler;
            Runnable runnable = new Runnable() {
                public void run() {
                    evalJs(view, js, url);
                }
            };
            // The fill script runs 2500 ms after the page finishes. This Runnable is created fresh
            // on each call.
            handler.postDelayed(runnable, 2500);
        }
    }


}
