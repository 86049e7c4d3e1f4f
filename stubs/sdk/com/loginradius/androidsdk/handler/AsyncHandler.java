// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.handler;

public abstract class AsyncHandler<T> {

    public abstract void onSuccess(T data);

    public abstract void onFailure(Throwable error, String errorMessage);
}
