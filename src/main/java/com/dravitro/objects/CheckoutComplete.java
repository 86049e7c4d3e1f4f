package com.dravitro.objects;

/**
 * Reply of CheckoutCompleteService (lane approved or freed): the server's response text.
 */
public class CheckoutComplete {
    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
