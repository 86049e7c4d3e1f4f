/*
 * Pairs a media request type with a UPC; both are null until set.
 */
package com.velvatra.mcommerce.internalvos;

/**
 * Media request differentiated by the type of action.
 */
public class ActionBasedMediaRequest {
    private ActionMediaRequestType mediaRequestType;
    private String upc;

    /**
     * The accessors are named requestType while the field is mediaRequestType.
     */
    public ActionMediaRequestType getRequestType() {
        return mediaRequestType;
    }

    public void setRequestType(ActionMediaRequestType requestType) {
        this.mediaRequestType = requestType;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    /**
     * Nested type used for the request type field.
     */
    public enum ActionMediaRequestType {
        INITIAL_MEDIA,
        ITEM_MEDIA,
        IDLE_MEDIA
    }
}
