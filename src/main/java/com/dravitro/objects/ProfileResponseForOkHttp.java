/*
 * Gson model for a profile that accepts two spellings of three fields. The getters prefer the
 * snake_case value and fall back to the camelCase one. The @Expose tags matter only when Gson is
 * built to exclude unexposed fields.
 */
package com.dravitro.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileResponseForOkHttp {

    @Expose
    @SerializedName("cardNumber")
    private String cardNumber;

    @Expose
    @SerializedName("card_number")
    private String card_number;

    @Expose
    @SerializedName("firstName")
    private String firstName;

    @Expose
    @SerializedName("first_name")
    private String first_name;

    @Expose
    @SerializedName("storeNumber")
    private String storeNumber;

    @Expose
    @SerializedName("preferred_store")
    private String preferred_store;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("login")
    private String login;

    /**
     * If both spellings are present, card_number wins. With only "cardNumber" in the JSON, that
     * value is returned, and with neither the result is null.
     */
    public String getCardNumber() {
        if (card_number != null) {
            return card_number;
        } else
            return cardNumber;
    }

    public String getFirstName() {
        if (first_name != null) {
            return first_name;
        } else
            return firstName;
    }

    /**
     * Same fallback, but across two different keys: preferred_store first, then storeNumber.
     */
    public String getStoreNumber() {
        if (preferred_store != null) {
            return preferred_store;
        } else
            return storeNumber;
    }

    public String getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }
}
