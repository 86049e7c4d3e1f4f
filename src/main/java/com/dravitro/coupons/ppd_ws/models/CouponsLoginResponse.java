package com.dravitro.coupons.ppd_ws.models;

/**
 * Reply of the login and auto-login calls: {"response":{"userId":...}}. Gson reads a numeric id
 * into the String.
 */
public class CouponsLoginResponse {

    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        private String userId;

        public String getUserId() {
            return userId;
        }
    }
}
