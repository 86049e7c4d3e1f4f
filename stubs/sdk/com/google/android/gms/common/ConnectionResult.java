// Stand-in for Play services' ConnectionResult (the monolithic library before 6.5, which held
// LocationClient; not served here): the error codes that the geo SDK maps to its status codes.
// The stand-in's LocationClient never fails to connect, so it makes no ConnectionResult.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INVALID_ACCOUNT = 5;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SERVICE_INVALID = 9;

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
