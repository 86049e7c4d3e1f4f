// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.helper;

public class LoginRadiusSDK {

    private static String apiKey, siteName, verificationUrl, resetPasswordUrl;

    public static String getSiteName() {
        return siteName;
    }

    public static class Initialize {

        /**
         * Stored here but never read back, unlike the real SDK, which sends the API key with its
         * requests.
         */
        public void setApiKey(String apiKey) {
            LoginRadiusSDK.apiKey = apiKey;
        }

        public void setSiteName(String siteName) {
            LoginRadiusSDK.siteName = siteName;
        }

        public void setVerificationUrl(String verificationUrl) {
            LoginRadiusSDK.verificationUrl = verificationUrl;
        }

        public void setResetPasswordUrl(String resetPasswordUrl) {
            LoginRadiusSDK.resetPasswordUrl = resetPasswordUrl;
        }
    }
}
