// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
// Registration goes to the wallet server at the app's wallet server address (POST
// wallet/api/register), which then answers the e-mail and PIN logins; this class keeps the
// accounts registered through it in memory (profile, security questions, access tokens) and
// answers the other calls from them.
package com.loginradius.androidsdk.api;

import android.content.Context;
import android.net.Uri;

import com.dravitro.wallet.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loginradius.androidsdk.handler.AsyncHandler;
import com.loginradius.androidsdk.resource.QueryParams;
import com.loginradius.androidsdk.response.AccessTokenResponse;
import com.loginradius.androidsdk.response.UpdateProfileResponse;
import com.loginradius.androidsdk.response.customobject.CreateCustomObject;
import com.loginradius.androidsdk.response.password.ForgotPasswordResponse;
import com.loginradius.androidsdk.response.register.RegisterResponse;
import com.loginradius.androidsdk.response.securityquestions.SecurityQuestionsResponse;
import com.loginradius.androidsdk.response.userprofile.LoginRadiusUltimateUserProfile;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AuthenticationAPI {

    private static final long TOKEN_LIFETIME_MS = 24 * 60 * 60 * 1000L;

    static class Account {
        JsonObject profile;
        JsonObject answers;
        final Map<String, List<CreateCustomObject>> objects = new HashMap<>();
    }

    /**
     * These maps last only as long as the process, unlike LoginRadius, which keeps accounts on its
     * service, so after a restart no account or token is known until registered again.
     */
    private static final Map<String, Account> byEmail = new HashMap<>();
    private static final Map<String, Account> byToken = new HashMap<>();
    private static final Map<String, Long> tokenExpiry = new HashMap<>();

    public void register(QueryParams queryParams, String sott, final JsonObject postData, final AsyncHandler<RegisterResponse> handler) {
        Request request;
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            request = new Request.Builder()
                    .url(Preferences.getWalletServerAddress(app) + "wallet/api/register?sott=" + Uri.encode(sott))
                    .post(RequestBody.create(postData.toString(), MediaType.get("application/json; charset=utf-8")))
                    .build();
        } catch (ReflectiveOperationException | RuntimeException e) {
            handler.onFailure(e, e.getMessage());
            return;
        }
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.onFailure(e, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    handler.onFailure(new Throwable(body), body);
                    return;
                }
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                JsonObject data = json.getAsJsonObject("Data");
                Account account = new Account();
                account.profile = data.getAsJsonObject("Profile");
                account.answers = postData.has("securityquestionanswer")
                        ? postData.getAsJsonObject("securityquestionanswer") : new JsonObject();
                String email = account.profile.getAsJsonArray("Email").get(0).getAsJsonObject().get("Value").getAsString();
                synchronized (AuthenticationAPI.class) {
                    byEmail.put(email.toLowerCase(Locale.US), account);
                    byToken.put(data.get("access_token").getAsString(), account);
                    tokenExpiry.put(data.get("access_token").getAsString(), System.currentTimeMillis() + TOKEN_LIFETIME_MS);
                }
                handler.onSuccess(new Gson().fromJson(json, RegisterResponse.class));
            }
        });
    }

    /** The questions the account answered at registration. */
    public void getSecurityQuestions(QueryParams queryParams, AsyncHandler<SecurityQuestionsResponse[]> handler) {
        Account account = accountByEmail(queryParams.getEmail());
        if (account == null) {
            fail(handler, 938, "No account exists for this e-mail address");
            return;
        }
        List<SecurityQuestionsResponse> questions = new ArrayList<>();
        for (SecurityQuestionsResponse question : ConfigurationAPI.QUESTIONS)
            if (account.answers.has(question.getQuestionId()))
                questions.add(question);
        handler.onSuccess(questions.toArray(new SecurityQuestionsResponse[0]));
    }

    public void validateAccessToken(QueryParams queryParams, AsyncHandler<AccessTokenResponse> handler) {
        if (account(queryParams.getAccess_token()) == null) {
            fail(handler, 906, "The access token is invalid or has expired");
            return;
        }
        AccessTokenResponse response = new AccessTokenResponse();
        response.expires_in = Instant.ofEpochMilli(tokenExpiry.get(queryParams.getAccess_token())).toString();
        handler.onSuccess(response);
    }

    /** Ends the access token's session. */
    public void invalidateAccessToken(QueryParams queryParams, AsyncHandler<RegisterResponse> handler) {
        Account account;
        synchronized (AuthenticationAPI.class) {
            account = account(queryParams.getAccess_token());
            byToken.remove(queryParams.getAccess_token());
            tokenExpiry.remove(queryParams.getAccess_token());
        }
        if (account == null) {
            fail(handler, 906, "The access token is invalid or has expired");
            return;
        }
        RegisterResponse response = new RegisterResponse();
        response.setIsPosted(true);
        handler.onSuccess(response);
    }

    public void readAllUserProfile(QueryParams queryParams, AsyncHandler<LoginRadiusUltimateUserProfile> handler) {
        Account account = account(queryParams.getAccess_token());
        if (account == null)
            fail(handler, 906, "The access token is invalid or has expired");
        else
            handler.onSuccess(new Gson().fromJson(account.profile, LoginRadiusUltimateUserProfile.class));
    }

    /** Merges the given fields into the profile, objects such as CustomFields key by key. */
    public void updateProfile(QueryParams queryParams, JsonObject update, AsyncHandler<UpdateProfileResponse> handler) {
        Account account = account(queryParams.getAccess_token());
        if (account == null) {
            fail(handler, 906, "The access token is invalid or has expired");
            return;
        }
        // Only this in-memory profile changes and nothing goes to LoginRadius, so the merge is
        // seen by readAllUserProfile in this process alone.
        synchronized (AuthenticationAPI.class) {
            for (Map.Entry<String, JsonElement> field : update.entrySet()) {
                JsonElement old = account.profile.get(field.getKey());
                if (old != null && old.isJsonObject() && field.getValue().isJsonObject())
                    field.getValue().getAsJsonObject().entrySet().forEach(e -> old.getAsJsonObject().add(e.getKey(), e.getValue()));
                else
                    account.profile.add(field.getKey(), field.getValue());
            }
        }
        handler.onSuccess(new UpdateProfileResponse(true));
    }

    /**
     * This only checks that the address is known: no reset e-mail is sent, unlike LoginRadius,
     * which mails the account a link to reset its password.
     */
    public void forgotPasswordByEmail(QueryParams queryParams, AsyncHandler<ForgotPasswordResponse> handler) {
        if (accountByEmail(queryParams.getEmail()) == null)
            fail(handler, 938, "No account exists for this e-mail address");
        else
            handler.onSuccess(new ForgotPasswordResponse(true));
    }

    static synchronized Account account(String accessToken) {
        Long expiry = accessToken == null ? null : tokenExpiry.get(accessToken);
        return expiry != null && expiry > System.currentTimeMillis() ? byToken.get(accessToken) : null;
    }

    private static synchronized Account accountByEmail(String email) {
        return email == null ? null : byEmail.get(email.toLowerCase(Locale.US));
    }

    /** Fails with the service's error body as the Throwable's message and the code as errorMessage. */
    static void fail(AsyncHandler<?> handler, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("ErrorCode", code);
        error.addProperty("Message", message);
        error.addProperty("Description", message);
        handler.onFailure(new Throwable(error.toString()), String.valueOf(code));
    }
}
