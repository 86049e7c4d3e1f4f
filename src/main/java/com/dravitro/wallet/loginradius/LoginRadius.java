/*
 * Wraps LoginRadius SDK calls for site configuration, token checks, profile reads and updates, PIN
 * custom objects, registration, password reset and logout, and answers the caller through an
 * android Handler Message. Each request method fills QueryParams (and a Gson JsonObject body where
 * needed), starts an asynchronous SDK call, and on success posts the SDK's response object in
 * Message.obj. Failures come back in one of three shapes. Some send an ErrorResponse parsed from
 * the failure, falling back to sendUnexpectedErrorFromLR when parsing throws. Some send the raw
 * Throwable with a numeric code in arg1. Others send a local code from LRConstants, either in
 * Message.what or in the ErrorResponse error code. Receivers must therefore check the type of
 * Message.obj, and sometimes what or arg1, to tell success from failure.
 */
package com.dravitro.wallet.loginradius;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.webservices.LRInvalidateSessionToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.loginradius.androidsdk.api.AuthenticationAPI;
import com.loginradius.androidsdk.api.ConfigurationAPI;
import com.loginradius.androidsdk.api.CustomObjectAPI;
import com.loginradius.androidsdk.handler.AsyncHandler;
import com.loginradius.androidsdk.handler.JsonDeserializer;
import com.loginradius.androidsdk.helper.ErrorResponse;
import com.loginradius.androidsdk.helper.LoginRadiusSDK;
import com.loginradius.androidsdk.resource.LoginUtil;
import com.loginradius.androidsdk.resource.QueryParams;
import com.loginradius.androidsdk.response.AccessTokenResponse;
import com.loginradius.androidsdk.response.UpdateProfileResponse;
import com.loginradius.androidsdk.response.config.ConfigResponse;
import com.loginradius.androidsdk.response.customobject.CreateCustomObject;
import com.loginradius.androidsdk.response.customobject.ReadCustomObject;
import com.loginradius.androidsdk.response.password.ForgotPasswordResponse;
import com.loginradius.androidsdk.response.register.RegisterResponse;
import com.loginradius.androidsdk.response.securityquestions.SecurityQuestionsResponse;
import com.loginradius.androidsdk.response.userprofile.LoginRadiusUltimateUserProfile;
import com.telrovan.mcscan.R;

import io.reactivex.exceptions.UndeliverableException;

public class LoginRadius {

    /**
     * Created on the first call to instance() and returned unchanged on every later call; the
     * check-then-create is not synchronized.
     */
    private static LoginRadius instance;
    public static final String TAG = "LR";

    private static LRLoginVO migratedLRLoginVO;


    /**
     * Private, so instances come only through instance(); readPinForUser, updatePin,
     * initLoginRadius and getRegistrationPostData are static and need no instance.
     */
    private LoginRadius() {

    }

    public static LoginRadius instance() {
        if (null == instance) {
            instance = new LoginRadius();
        }
        return instance;
    }

    /**
     * Copies the site settings from LRConstants onto a new LoginRadiusSDK.Initialize object: API
     * key, site name, verification URL and reset URL.
     */
    public static void initLoginRadius(Context context) {
        Logger.logInfo(TAG, "SOTT :: , BuildConfig.DEBUG false");
        LoginRadiusSDK.Initialize config = new LoginRadiusSDK.Initialize();
        config.setApiKey(LRConstants.LR_API_KEY);
        config.setSiteName(LRConstants.LR_SITE_NAME);
        config.setVerificationUrl(LRConstants.LR_VERIF_URL);
        config.setResetPasswordUrl(LRConstants.LR_RESET_IDENTIFICATION_URL);
        Logger.logInfo(TAG, "LR SDK initialization success");
    }

    /**
     * Leaves Message.what at its default 0. Success replies and parsed-error replies therefore
     * share one shape, and receivers tell them apart only by the class of obj.
     */
    public void sendBackMessage(Handler handler, Object message) {
        Message m = new Message();
        m.obj = message;
        handler.sendMessage(m);
    }

    /**
     * Maps the code to fixed text. For example, error 4 fails the -2 and -1 tests and yields "SOTT
     * Empty", while any unlisted code gives an empty message. The ErrorResponse holding that text
     * is sent only when message is null, otherwise the caller's object goes in obj; the code
     * always goes in what.
     */
    public void sendBackErrorMessage(Handler handler, Object message, int error) {
        String errorStr = ((LRConstants.LR_INVALID_ACCESS_TOKEN == error) ? "Access Token Invalid" : ((LRConstants.LR_UNCAUGHT_ERROR == error) ? "Uncaught Error from LR" : ((4 == error) ? "SOTT Empty" : ((3 == error) ? "Forgot Email Empty" : ((2 == error) ? "Access Token Empty" : "")))));
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setMessage(errorStr);
        Message m = new Message();
        m.obj = (null != message) ? message : errorResponse;
        m.what = error;
        handler.sendMessage(m);
    }


    /**
     * This api is used to get the site configuration from LoginRadius.
     *
     * @param context - System context
     * @param handler - Send Back Response Handler
     */
    public void getConfigurations(final Context context, final Handler handler) {
        ConfigurationAPI configurationAPI = new ConfigurationAPI();
        configurationAPI.getResponse(new AsyncHandler<ConfigResponse>() {
            @Override
            public void onSuccess(ConfigResponse data) {
                // The configuration response is logged and then forwarded whole; the handler
                // receives a ConfigResponse in obj.
                Logger.logInfo("Configuration", "Site Name: " + data.getAppName());
                sendBackMessage(handler, data);
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                try {
                    // The failure Throwable's message is treated as the server's JSON error body.
                    // If deserializing it throws, for instance on a network error with non-JSON
                    // text, the catch falls back to the generic unexpected-error reply so the
                    // handler still receives a message.
                    ErrorResponse errRes = JsonDeserializer.deserializeJson(error.getMessage(), ErrorResponse.class);
                    sendBackMessage(handler, errRes);
                } catch (Exception x) {
                    Logger.logError(TAG, x);
                    sendUnexpectedErrorFromLR(context, handler);
                }
            }
        });
    }

    /**
     * This api is used to get the registered security questions of the user from LoginRadius.
     *
     * @param context - System context
     * @param email   - User email
     * @param handler - Hander send back response
     */
    public void getSecurityQuestionsForUser(final Context context, String email, final Handler handler) {
        // Rejects null, empty and whitespace-only emails. For example, "  " trims to empty and
        // takes the else branch, which sends code LR_FORGOT_EMAIL_EMPTY without any SDK call.
        if (null != email && !email.trim().isEmpty()) {
            Logger.logInfo(TAG, "Getting security questions for user...");

            AuthenticationAPI authApi = new AuthenticationAPI();
            QueryParams qParam = new QueryParams();
            qParam.setEmail(email);
            authApi.getSecurityQuestions(qParam, new AsyncHandler<SecurityQuestionsResponse[]>() {
                @Override
                public void onSuccess(SecurityQuestionsResponse[] data) {
                    // The whole array of questions arrives in Message.obj as returned; an empty
                    // array is still a success reply.
                    sendBackMessage(handler, data);
                }

                @Override
                public void onFailure(Throwable error, String errorMessage) {
                    try {
                        // Same parse-or-fallback failure handling as getConfigurations.
                        ErrorResponse errRes = JsonDeserializer.deserializeJson(error.getMessage(), ErrorResponse.class);
                        sendBackMessage(handler, errRes);
                    } catch (Exception x) {
                        Logger.logError(TAG, x);
                        sendUnexpectedErrorFromLR(context, handler);
                    }
                }
            });
        } else {
            sendBackErrorMessage(handler, null, LRConstants.LR_FORGOT_EMAIL_EMPTY);
        }
    }

    /**
     * This api is used to verify whether the user accesstoken is valid or not.
     *
     * @param context      - System context
     * @param accessToken  - User Access Token
     * @param handler      - Handle send back response from LR
     */
    public void isValidToken(Context context, String accessToken, final Handler handler) {
        // Only null and "" are rejected here; unlike getSecurityQuestionsForUser there is no trim,
        // so a whitespace token reaches the SDK.
        if (null != accessToken && !accessToken.isEmpty()) {
            QueryParams queryParams = new QueryParams();
            queryParams.setAccess_token(accessToken);
            AuthenticationAPI authenticationAPI = new AuthenticationAPI();
            authenticationAPI.validateAccessToken(queryParams, new AsyncHandler<AccessTokenResponse>() {
                @Override
                public void onSuccess(AccessTokenResponse data) {
                    Logger.logInfo(TAG, "LR TOKEN Validity: " + data.expires_in);
                    sendBackMessage(handler, data);
                }

                @Override
                public void onFailure(Throwable error, String errorMessage) {
                    // Every failure, whatever its cause, is reported as LR_INVALID_ACCESS_TOKEN in
                    // the ErrorResponse error code with what left at 0. A network error therefore
                    // looks the same to the receiver as a rejected token.
                    Logger.logError("Validate Access Token", "Error: " + error.getLocalizedMessage());
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorCode(LRConstants.LR_INVALID_ACCESS_TOKEN);
                    sendBackMessage(handler, errorResponse);
                }
            });

        } else {
            // Built directly rather than through sendBackErrorMessage: obj is an ErrorResponse
            // with no message text, and what is LR_EMPTY_ACCESS_TOKEN, the only place this method
            // sets what.
            ErrorResponse errorResponse = new ErrorResponse();
            Message message = new Message();
            message.obj = errorResponse;
            message.what = LRConstants.LR_EMPTY_ACCESS_TOKEN;
            handler.sendMessage(message);
        }
    }

    /**
     * This api is used to get the user complete profile details
     *
     * @param accessToken - User Access Token
     * @param handler     - Handle for send back response
     */
    public void readAllUserProfile(String accessToken, final Handler handler) {
        // No check on the token here; whatever is passed, including null, goes to the SDK.
        QueryParams queryParams = new QueryParams();
        queryParams.setAccess_token(accessToken);
        AuthenticationAPI authenticationAPI = new AuthenticationAPI();
        authenticationAPI.readAllUserProfile(queryParams, new AsyncHandler<LoginRadiusUltimateUserProfile>() {
            @Override
            public void onSuccess(LoginRadiusUltimateUserProfile data) {
                sendBackMessage(handler, data);
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                // Failure differs from the ErrorResponse pattern: obj carries the Throwable, and
                // arg1 carries errorMessage parsed as an integer. errorMessage must therefore be
                // numeric, or parseInt throws NumberFormatException inside this callback and no
                // message is sent.
                Message message = new Message();
                message.obj = error;
                message.arg1 = Integer.parseInt(errorMessage);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * This api is used to add the transaction pin to user's custom field.
     *
     * @param accessToken - User Access Token
     * @param handler     - Handler for all the Responses from LR
     * @param pin         - Transaction Pin
     */
    public void addPinForUser(String accessToken, final Handler handler, String pin) {
        Logger.logInfo(TAG, "Adding PIN for User...");
        QueryParams queryParams = new QueryParams();
        queryParams.setAccess_token(accessToken);
        // Creates a new record in the CF_ROOT custom object with the pin as a top-level property,
        // for example {"pin": "1234"}; updatePin instead nests the pin under CustomFields.
        queryParams.setObjectname(LRConstants.CF_ROOT);
        JsonObject customObj = new JsonObject();
        customObj.addProperty(LRConstants.CF_PIN_KEY, pin);
        CustomObjectAPI customObjectAPI = new CustomObjectAPI();
        customObjectAPI.createCustomObject(queryParams, customObj, new AsyncHandler<CreateCustomObject>() {
            @Override
            public void onSuccess(CreateCustomObject data) {
                Log.i("Custom Object", "Custom Object ID: " + data.getId());
                sendBackMessage(handler, data);
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                Log.i("Custom Object", "Error: " + error.getMessage());
                // Failure reply uses the Throwable-plus-arg1 shape, with the same need for a
                // numeric errorMessage.
                Message message = new Message();
                message.obj = error;
                message.arg1 = Integer.parseInt(errorMessage);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * This api is used to read the pin from user's custom field.
     *
     * @param accessToken - User Access Token
     * @param handler     - Handler for all the Responses from LR
     */
    public static void readPinForUser(String accessToken, final Handler handler) {
        Logger.logInfo(TAG, "Reading PIN for User...");
        QueryParams queryParams = new QueryParams();
        queryParams.setObjectname(LRConstants.CF_ROOT);
        queryParams.setAccess_token(accessToken);
        CustomObjectAPI customObjectAPI = new CustomObjectAPI();
        customObjectAPI.readCustomObjectByToken(queryParams, new AsyncHandler<ReadCustomObject>() {
            @Override
            public void onSuccess(ReadCustomObject data) {
                // Only the first record's id is logged; the whole ReadCustomObject, holding zero
                // or more records, goes to the handler unchanged.
                if (data.getData().size() > 0) {
                    Log.i("Custom Object", "Custom Object ID: " + data.getData().get(0).getId());
                }
                Message message = new Message();
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                Log.i("Custom Object", "Error: " + error.getMessage());
                // Same Throwable-plus-arg1 failure shape as the other PIN calls.
                Message message = new Message();
                message.obj = error;
                message.arg1 = Integer.parseInt(errorMessage);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Updates User Custom Field with new profile pin.
     *
     * @param accessToken - User Access token
     * @param handler     - Handler for Send Back Response from LR
     * @param pin         - Profile Pin
     * @param recordId    - record Id for CustomObject
     */
    public static void updatePin(String accessToken, final Handler handler, String pin, String recordId) {
        Logger.logInfo(TAG, "Updating PIN for User...");
        QueryParams queryParams = new QueryParams();
        queryParams.setObjectname(LRConstants.CF_ROOT);
        // A null or empty recordId is treated as absent, and no record id is set on the request.
        if (null != recordId && !recordId.isEmpty()) {
            queryParams.setObjectRecordId(recordId);
        }
        queryParams.setAccess_token(accessToken);
        queryParams.setUpdatetype(true);
        JsonObject customObj = new JsonObject();
        JsonObject cField = new JsonObject();
        cField.addProperty(LRConstants.CF_PIN_KEY, pin);
        // The body becomes {"CustomFields": {"pin": <pin>}}.
        customObj.add(LRConstants.CUSTOM_FIELDS, cField);
        CustomObjectAPI customObjectAPI = new CustomObjectAPI();
        customObjectAPI.updateCustomObject(queryParams, customObj, new AsyncHandler<CreateCustomObject>() {
            @Override
            public void onSuccess(CreateCustomObject data) {
                // The null check only guards the log line; a null data is still forwarded as obj.
                if (null != data) {
                    Log.i("Update Custom Object", "Custom PIN Update Success");
                }
                Message message = new Message();
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                Log.i("Update Custom Object", "Error: " + error.getMessage());
                Message message = new Message();
                message.obj = error;
                message.arg1 = Integer.parseInt(errorMessage);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * This api is used to logout current user from the loginradius system.
     *
     * @param context - System context
     * @param handler - Handler for send get back response from LR
     */
    public void doLRLogout(final Context context, final Handler handler) {
        try {
            // Work runs on a new thread. The surrounding try/catch covers only creating and
            // starting that thread, not anything thrown later inside run().
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The success reply (isPosted true) is sent before any logout work. The
                    // handler therefore hears of the logout even if session invalidation or the
                    // SDK logout later fails, and it runs on the handler's thread, not this one.
                    RegisterResponse registerResponse = new RegisterResponse();
                    registerResponse.setIsPosted(true);
                    sendBackMessage(handler, registerResponse);
                    LRInvalidateSessionToken sessionToken = new LRInvalidateSessionToken(context, null);
                    sessionToken.setParams();
                    sessionToken.execute();
                    // The token comes from Preferences, not from the caller, so it is read before
                    // the stored login data is cleared below.
                    String acToken = Preferences.getAccessToken(context);
                    new LoginUtil(context).logout(acToken, new LoginUtil.LogoutCallBack() {
                        @Override
                        public void Response(Boolean is_ok, Boolean is_failed, ErrorResponse errorResponse) {
                            // Both outcomes are only logged; the handler has already had its
                            // reply.
                            if (is_ok) {
                                Logger.logError(TAG, "Logged out successfully.");
                            }
                            if (is_failed) {
                                Logger.logError(TAG, "LR Logging out Failed..." + errorResponse.getDescription());
                            }
                        }
                    });
                    // Clears the stored login data, the customer-exists flag and the Touch ID
                    // opt-in after the logout call returns, whatever its callback reports.
                    Preferences.setLRLoginData(context, null);
                    Preferences.setCustomerExists(context, false);
                    Preferences.setTouchIDEnabled(context, false);
                }
            }).start();
        } catch (UndeliverableException e) {
            Logger.logInfo(TAG, "Logout LR Crash:: " + e.getMessage());
        }
    }

    /**
     * Invalidates Access Token
     *
     * @param accessToken - User Access Tokn
     * @param handler     - Handler to send back Response
     * @param context     - System Context
     */
    public void invalidateToken(String accessToken, final Handler handler, final Context context) {
        AuthenticationAPI authenticationAPI = new AuthenticationAPI();
        QueryParams queryParams = new QueryParams();
        queryParams.setAccess_token(accessToken);
        authenticationAPI.invalidateAccessToken(queryParams, new AsyncHandler<RegisterResponse>() {
            @Override
            public void onSuccess(RegisterResponse data) {
                Logger.logError(TAG, "Invalidated Acces token... .");
                sendBackMessage(handler, data);
            }

            // Failure sends the raw Throwable in obj with no arg1. Most other methods here send an
            // ErrorResponse instead.
            @Override
            public void onFailure(Throwable error, String errorMessage) {
                Logger.logError(TAG, "Invalidated Acces token..." + error.getLocalizedMessage());
                sendBackMessage(handler, error);
            }
        });
    }


    /**
     * After the user is successfully logged in, update the profile with touch Id credentials.
     *
     * @param context     - Context of the system
     * @param accessToken - User Access Token
     * @param touchIdOpt  - Opt in/out for staus for touch Id
     * @param handler     - Handler send back response
     */
    public void updateProfileWithTouchID(final Context context, String accessToken, boolean touchIdOpt, final Handler handler) {
        Logger.logInfo(TAG, "Updating Touch ID...");
        if (null != accessToken && !accessToken.isEmpty()) {
            QueryParams queryParams = new QueryParams();
            queryParams.setAccess_token(accessToken);
            JsonObject customObj = new JsonObject();
            JsonObject cField = new JsonObject();
            // The flag is stored as the string "true" or "false". For example, touchIdOpt false
            // gives {"CustomFields": {"TouchID": "false"}}, the same form getRegistrationPostData
            // writes.
            cField.addProperty(LRConstants.CF_TouchID_KEY, String.valueOf(touchIdOpt));
            customObj.add(LRConstants.CUSTOM_FIELDS, cField);
            AuthenticationAPI authenticationAPI = new AuthenticationAPI();
            authenticationAPI.updateProfile(queryParams, customObj, new AsyncHandler<UpdateProfileResponse>() {
                @Override
                public void onSuccess(UpdateProfileResponse data) {
                    // The response is sent either way, so the receiver can check getIsPosted().
                    if (data.getIsPosted()) {
                        Logger.logInfo(TAG, "Touch ID Profile updated successfully");
                    }
                    sendBackMessage(handler, data);
                }

                @Override
                public void onFailure(Throwable error, String errorMessage) {
                    Logger.logError(TAG, "Touch ID, Error: " + error.getMessage());
                    try {
                        // Same parse-or-fallback failure handling as getConfigurations.
                        ErrorResponse errRes = JsonDeserializer.deserializeJson(error.getMessage(), ErrorResponse.class);
                        sendBackMessage(handler, errRes);
                    } catch (Exception x) {
                        Logger.logError(TAG, x);
                        sendUnexpectedErrorFromLR(context, handler);
                    }
                }
            });

        } else {
            // Null or empty token: no request is made, and the handler gets an ErrorResponse with
            // "Access Token Empty" and what set to 2.
            sendBackErrorMessage(handler, null, LRConstants.LR_EMPTY_ACCESS_TOKEN);
        }
    }

    /**
     * Forgot Password LR Api call. It uses email as identifier of user.
     *
     * @param context - System Context
     * @param email   - User Login Identifier
     * @param handler - Handler to send back response
     */
    public void forgotPassword(final Context context, String email, final Handler handler) {
        // Null and "" are rejected, but whitespace is not trimmed, unlike
        // getSecurityQuestionsForUser.
        if (null != email && !email.isEmpty()) {
            AuthenticationAPI authenticationAPI = new AuthenticationAPI();
            QueryParams queryParams = new QueryParams();
            queryParams.setEmail(email);
            queryParams.setEmailTemplate("Template2");
            authenticationAPI.forgotPasswordByEmail(queryParams, new AsyncHandler<ForgotPasswordResponse>() {
                @Override
                public void onSuccess(ForgotPasswordResponse data) {
                    Logger.logInfo(TAG, "Forgot Pwd: " + data.getIsPosted().toString());
                    sendBackMessage(handler, data);
                }

                @Override
                public void onFailure(Throwable error, String errorMessage) {
                    try {
                        // Same parse-or-fallback failure handling as getConfigurations.
                        ErrorResponse errRes = JsonDeserializer.deserializeJson(error.getMessage(), ErrorResponse.class);
                        sendBackMessage(handler, errRes);
                    } catch (Exception x) {
                        Logger.logError(TAG, x);
                        sendUnexpectedErrorFromLR(context, handler);
                    }
                }
            });
        } else {
            // An empty email sends the plain Integer 3 (the value of LR_FORGOT_EMAIL_EMPTY) in obj
            // with what 0, not through sendBackErrorMessage. Receivers of this call must test obj
            // for an Integer rather than read Message.what.
            sendBackMessage(handler, 3);
        }
    }

    /**
     * Format of error message for all the unexpected errors handled by LR
     *
     * @param context - System context
     * @param handler - Default handler for sending back response
     */
    public void sendUnexpectedErrorFromLR(Context context, final Handler handler) {
        // Shared fallback for failures whose message could not be parsed; the context is used only
        // to read strings and check connectivity.
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setErrorCode(LRConstants.LR_UNEXPECTED_ERROR);
        // The text is chosen from connectivity at the moment of reporting: with a connection it is
        // the generic unknown-error string, otherwise the no-internet message.
        errorResponse.setMessage(context.getString(Utility.isInternetConnected(context) ? R.string.wallet_error_unknown : R.string.dialog_no_internet_message));
        // The analytics event is logged on every call, including when the device is online.
        AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
        sendBackMessage(handler, errorResponse);
    }

    /**
     * This method is responsible to register user on LR with there details
     *
     * @param context - System Context
     * @param postData - Registration Time Post Data
     * @param sott - Second Order Access Token
     * @param handler - Sends catched data to this handler
     */
    public void registerUser(final Context context, JsonObject postData, String sott, final Handler handler) {
        // A null or empty SOTT stops here with code LR_SOTT_EMPTY. Otherwise the SOTT goes to
        // register as its own argument, alongside empty QueryParams and the caller's body.
        if (null != sott && !sott.isEmpty()) {
            AuthenticationAPI authenticationAPI = new AuthenticationAPI();
            QueryParams queryParams = new QueryParams();
            authenticationAPI.register(queryParams, sott, postData, new AsyncHandler<RegisterResponse>() {
                @Override
                public void onSuccess(RegisterResponse data) {
                    sendBackMessage(handler, data);
                }

                @Override
                public void onFailure(Throwable error, String errorMessage) {
                    try {
                        // Same parse-or-fallback failure handling as getConfigurations.
                        ErrorResponse errRes = JsonDeserializer.deserializeJson(error.getMessage(), ErrorResponse.class);
                        sendBackMessage(handler, errRes);
                    } catch (Exception x) {
                        Logger.logError(TAG, x);
                        sendUnexpectedErrorFromLR(context, handler);
                    }
                }
            });
        } else {
            sendBackErrorMessage(handler, null, LRConstants.LR_SOTT_EMPTY);
        }
    }

    /**
     * Register post data for user registration
     *
     * @param userName              - Profile first name
     * @param userLName             - Profile last name
     * @param userEmail             - Profile email
     * @param userPwd               - Profile password
     * @param userSecurityQ         - Profile security question answers
     * @param isTouchIdSupported    - Touch Id Support flag
     * @param pin                   - Profile Pin
     * @return Registration Data
     */
    public static JsonObject getRegistrationPostData(String userName, String userLName, String userEmail, String userPwd,
                                                     JsonObject userSecurityQ, boolean isTouchIdSupported, String pin) {
        // Builds the registration body. For example, ("Fn", "Ln", "mail", "pw", qa, true, "1234")
        // gives
        // {"FirstName":"Fn","LastName":"Ln","Password":"pw","Email":[{"Type":"Primary","Value":"mail"}],"securityquestionanswer":qa,"PINInfo":{"PIN":"1234"},"CustomFields":{"TouchID":"true"}}.
        // A null argument is written as JSON null rather than omitted.
        JsonObject postData = new JsonObject();
        postData.addProperty(LRConstants.LR_FIRST_NAME, userName);
        postData.addProperty(LRConstants.LR_LAST_NAME, userLName);
        postData.addProperty(LRConstants.LR_IDENTIFICATION, userPwd);
        JsonArray email = new JsonArray();
        JsonObject iEmail = new JsonObject();
        iEmail.addProperty(LRConstants.LR_TYPE, LRConstants.LR_PRIMARY);
        iEmail.addProperty(LRConstants.LR_VALUE, userEmail);
        email.add(iEmail);
        postData.add(LRConstants.LR_EMAIL, email);
        postData.add(LRConstants.LR_SECURITY_QA, userSecurityQ);
        JsonObject pinInfo = new JsonObject();
        // Writes the literal keys "PIN" and "PINInfo" rather than LRConstants.LR_PIN, so renaming
        // that constant does not change this body.
        pinInfo.addProperty("PIN", pin);
        postData.add("PINInfo", pinInfo);
        JsonObject customField = new JsonObject();
        customField.addProperty(LRConstants.CF_TouchID_KEY, String.valueOf(isTouchIdSupported));
        postData.add(LRConstants.CUSTOM_FIELDS, customField);
        return postData;
    }

}
