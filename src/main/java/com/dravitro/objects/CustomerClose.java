package com.dravitro.objects;

/**
 * A lane's close message for ProximityFlow; "beginning payment" moves on to the payment choice.
 */
public class CustomerClose {
    private String response;

    public String getResponse() {
        return response;
    }
}
