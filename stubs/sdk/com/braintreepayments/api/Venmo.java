// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
package com.braintreepayments.api;

import android.content.Context;

import com.braintreepayments.api.models.VenmoAccountNonce;

import java.util.UUID;

public class Venmo {

    static final String PACKAGE_NAME = "com.venmo";

    public static boolean isVenmoInstalled(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME) != null;
    }

    /**
     * Settles at once, unlike the SDK, which switches to the Venmo app.
     */
    public static void authorizeAccount(BraintreeFragment fragment, boolean vault, String profileId) {
        fragment.settle(new VenmoAccountNonce("venmo_" + profileId + "_" + UUID.randomUUID()));
    }
}
