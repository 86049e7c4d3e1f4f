// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
// It answers unpaid: every tokenize or payment request ends in BraintreeErrorListener.onError,
// on the main thread, unless the package-private switch `paid` is set (only tests set it).
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.LinkedHashSet;
import java.util.Set;

public class BraintreeFragment {

    static boolean paid;

    private final Set<Object> listeners = new LinkedHashSet<>();

    /** Like the SDK, the host activity is registered as a listener. */
    public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
        if (authorization == null || authorization.isEmpty())
            throw new InvalidArgumentException("Client token is empty");
        BraintreeFragment fragment = new BraintreeFragment();
        fragment.listeners.add(activity);
        return fragment;
    }

    public void addListener(Object listener) {
        listeners.add(listener);
    }

    /** Hands the nonce to the listeners when paid, otherwise the decline. */
    void settle(final PaymentMethodNonce nonce) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Object listener : listeners) {
                if (paid && listener instanceof PaymentMethodNonceCreatedListener)
                    ((PaymentMethodNonceCreatedListener) listener).onPaymentMethodNonceCreated(nonce);
                else if (!paid && listener instanceof BraintreeErrorListener)
                    ((BraintreeErrorListener) listener).onError(new Exception("Declined: no paid payment account"));
            }
        });
    }

    static <T> void respond(final BraintreeResponseListener<T> listener, final T value) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(value));
    }
}
