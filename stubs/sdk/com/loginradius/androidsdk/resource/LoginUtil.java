// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.resource;

import android.content.Context;

import com.loginradius.androidsdk.api.AuthenticationAPI;
import com.loginradius.androidsdk.handler.AsyncHandler;
import com.loginradius.androidsdk.helper.ErrorResponse;
import com.loginradius.androidsdk.handler.JsonDeserializer;
import com.loginradius.androidsdk.response.register.RegisterResponse;

/** Logs out by ending the access token's session. */
public class LoginUtil {

    public interface LogoutCallBack {
        void Response(Boolean isLogout, Boolean isError, ErrorResponse errorResponse);
    }

    public LoginUtil(Context context) {
    }

    public void logout(String accessToken, final LogoutCallBack callBack) {
        QueryParams queryParams = new QueryParams();
        queryParams.setAccess_token(accessToken);
        new AuthenticationAPI().invalidateAccessToken(queryParams, new AsyncHandler<RegisterResponse>() {
            @Override
            public void onSuccess(RegisterResponse data) {
                callBack.Response(true, false, null);
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                callBack.Response(false, true, JsonDeserializer.deserializeJson(error.getMessage(), ErrorResponse.class));
            }
        });
    }
}
