// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response;

public class AccessTokenResponse {

    public String expires_in;
}
