package com.dravitro.objects;

/**
 * Reply of CustomerClearService (the device left the lane queue): the server's response text.
 */
public class CustomerClear {
    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
