/*
 * Holds static settings for the coupon web services. These are the status codes the services
 * compare against, the API path templates, per-banner hosts for debug and production, and builders
 * that format full endpoint URLs. init() computes environment and bannerOPCO once, and most
 * endpoint getters read those fields. So isDebugMode and serverAddress must be set before init,
 * and init must run before any endpoint is built. Of the host constants, only the GL_ and debug
 * anonymous ones are selected by the getters here.
 */
package com.dravitro.coupons.ppd_ws;

import android.content.Context;
import android.text.TextUtils;

import com.dravitro.util.Logger;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.Headers;
import okhttp3.MediaType;

public class CouponsSettings {
    static public final String COUPONS_PREF = "CouponsPref";
    static public final String COUPONS_SERVICE_LOC_ID = "coupons_service_loc_id";
    static public final String COUPONS_USER_CREDENTIALS = "coupons_user_credentials";
    static public final String COUPONS_USER_LOGGED_IN = "coupons_user_logged_in";
    /**
     * Header name used by getHeaders for the stored session cookie.
     */
    static public final String COOKIE_HEADER = "Cookie";
    static public final String COOKIE_KEY = "cookie_key";

    /**
     * HTTP status codes the services compare with; 403 and 409 are given the meanings of invalid
     * user and expired session.
     */
    static public final int STATUS_SUCCESS = 200;
    static public final int STATUS_UNAUTHORIZED = 401;
    static public final int STATUS_USER_INVALID = 403;
    static public final int STATUS_LOGIN_FAILED = 400;
    static public final int STATUS_SESSION_EXPIRED = 409;

    /**
     * Path templates whose %s slots are filled by String.format and appended to environment. For
     * example, getCouponClipEndPoint(42) gives environment + "/v6.0/users/42/coupons/clipped".
     */
    static public final String USER_PROFILE = "/v4.0/user/%s/profile";
    static public final String SESSION_ID = "/v5.0/cookiedSessionId";
    static public final String LOGIN = "/v6.0/user/login";
    static public final String COUPONS_SEARCH = "/v5.0/coupons/users/%s/prism/service-locations/%s/coupons/search";
    static public final String COUPONS_DETAILS = "/v5.0/users/%s/coupons/%s";
    static public final String COUPON_CLIP = "/v6.0/users/%s/coupons/clipped";
    static public final String AUTO_LOGIN = "/v3.0/user/%s/%s/auto-login";

    static public final String GC_DEBUG_DOMAIN = "https://qa16-c.service.qa.grocery-staging.example/api";
    static public final String GC_DEBUG_REG = "https://qa06-c.service.qa.grocery-staging.example";
    static public final String GC_PROD_DOMAIN = "https://banner-c.example/api";
    static public final String GC_PROD_REG = "https://banner-c.example";
    static public final String GL_DEBUG_DOMAIN = "https://qa16-l.service.qa.grocery-staging.example/api";
    static public final String GL_DEBUG_REG = "https://qa06-l.service.qa.grocery-staging.example";
    static public final String GL_PROD_DOMAIN = "https://banner-l.example/api";
    static public final String GL_PROD_REG = "https://banner-l.example";

    static public final String SS_DEBUG_DOMAIN = "https://qa16-s.service.qa.grocery-staging.example/api";
    static public final String SS_DEBUG_REG = "https://qa06-s.service.qa.grocery-staging.example";
    static public final String SS_PROD_DOMAIN = "https://banner-s.example/api";
    static public final String SS_PROD_REG = "https://banner-s.example";

    static public final String MR_DEBUG_DOMAIN = "https://qa16-m.service.qa.grocery-staging.example/api";
    static public final String MR_DEBUG_REG = "https://qa06-m.service.qa.grocery-staging.example";
    static public final String MR_PROD_DOMAIN = "https://banner-m.example/api";
    static public final String MR_PROD_REG = "https://banner-m.example";

    static public final String GC_PROD_ANONYMOUS = "https://banner-c.example/apis/circular-coupons/v1/%s/offers/anonymous";
    static public final String GL_PROD_ANONYMOUS = "https://banner-l.example/apis/circular-coupons/v1/%s/offers/anonymous";
    static public final String SS_PROD_ANONYMOUS = "https://banner-s.example/apis/circular-coupons/v1/%s/offers/anonymous";
    static public final String MR_PROD_ANONYMOUS = "https://banner-m.example/apis/circular-coupons/v1/%s/offers/anonymous";

    static public final String DEBUG_ANONYMOUS = "https://coupons-lb.service.prod.grocery-staging.example:44304/store-coupons/v1/%s/offers/anonymous ";

    /**
     * Selects the debug hosts in getDomain, getRegistrationUrl and getAnonymousCouponEndpoint.
     * Changing it after init() does not change environment.
     */
    static public boolean isDebugMode = false;

    /**
     * Scheme, host and port that take the place of the host of the endpoints above when set, e.g.
     * "http://127.0.0.1:18081"; empty or null keeps the hosts. Like isDebugMode, set it before init().
     */
    static public String serverAddress;

    /**
     * Base API URL chosen by init(). Until then it is null, and concatenation turns it into the
     * text "null", e.g. "null/v6.0/user/login".
     */
    static public String environment;
    /**
     * Filled from getCouponsBannerOPCO by init() and used as the %s of the anonymous coupons URL.
     */
    static public String bannerOPCO;
    static private String TAG = CouponsSettings.class.getSimpleName();

    /**
     * Only static members are used; the private constructor blocks instances.
     */
    private CouponsSettings() {
        Logger.logInfo(TAG, "CouponsSettings");
    }

    static public void init() {
        // environment already passes through onServer here, so the getters that append paths to it
        // need no second rewrite.
        environment = getDomain();
        bannerOPCO = getCouponsBannerOPCO();
        Logger.logInfo(TAG, "CouponsSettings Initialized, environment: "+environment+", OPCO: "+bannerOPCO);
    }

    /**
     * Sets serverAddress from the coupons_server_address string, then runs init().
     */
    static public void init(Context context) {
        // Reads the override from string resources, so a build can point the services elsewhere
        // without code changes.
        serverAddress = context.getString(R.string.coupons_server_address);
        init();
    }

    public static String getDomain() {
        return onServer(isDebugMode ? GL_DEBUG_DOMAIN : GL_PROD_DOMAIN);
    }

    /**
     * The URL with its scheme and host replaced by serverAddress, or unchanged when none is set.
     */
    static String onServer(String url) {
        return TextUtils.isEmpty(serverAddress) ? url : url.replaceFirst("^https?://[^/]+", serverAddress);
    }

    public static String getRegistrationUrl() {
        return onServer(isDebugMode ? GL_DEBUG_REG : GL_PROD_REG);
    }

    public static String getAnonymousCouponEndpoint() {
        if (isDebugMode) {
            return DEBUG_ANONYMOUS;
        } else {
            return GL_PROD_ANONYMOUS;
        }
    }

    public static String getAnonymousCouponsEndPoint() {
        // The host is rewritten first and bannerOPCO is inserted afterwards, so the rewrite never
        // sees the OPCO value.
        return String.format(onServer(getAnonymousCouponEndpoint()), bannerOPCO);
    }

    static public String getCouponSessionIDEndPoint() {
        return environment + SESSION_ID;
    }

    static public String getCouponLoginEndPoint() {
        return environment + LOGIN;
    }

    static public String getCouponAutoLoginEndPoint(String seamlessId, String token) {

        // Both values are inserted as given, with no URL encoding, in the order seamless id, then
        // token.
        return String.format(environment + AUTO_LOGIN, seamlessId, token);
    }

    static public String getUserProfileEndPoint(String profileId) {
        return String.format(environment + USER_PROFILE, profileId);
    }

    static public String getCouponSearchEndPointForUser(long profileId, long serviceLocationID) {

        return String.format(environment + COUPONS_SEARCH, profileId, serviceLocationID);
    }

    static public String getCouponDetailsEndPoint(String profileId, String couponId) {
        return String.format(environment + COUPONS_DETAILS, profileId, couponId);
    }

    static public String getCouponClipEndPoint(long profileId) {
        return String.format(environment + COUPON_CLIP, profileId);
    }

    static public MediaType getMediaType() {
        // The media type is parsed again on each call; every JSON request body in these services
        // uses it.
        return MediaType.parse("application/json; charset=utf-8");
    }

    static public Headers getHeaders(Context context) {
        Headers.Builder builder = new Headers.Builder();
        // The value is whatever a login service last saved, e.g. "a=1;b=2;". It is read at call
        // time, so each service sees the cookie current when it is constructed.
        builder.add(COOKIE_HEADER, Preferences.getCouponHeaderCookie(context));
        return builder.build();
    }

    public static String getCouponsBannerOPCO() {
        // Fixed value. Because init() copies it into bannerOPCO, the anonymous endpoint always
        // uses this string.
        return "GNTL";
    }

    public static String getUserAgent() {
        return "scanitgl";
    }

}
