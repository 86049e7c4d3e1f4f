package com.loginradius.androidsdk.response;

// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.

public class AccessTokenResponse {

    public String expires_in;
}
