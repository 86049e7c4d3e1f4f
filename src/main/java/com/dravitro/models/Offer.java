package com.dravitro.models;

/**
 * A coupon as the coupon lists and details show it. The anonymous call delivers offers in this
 * shape; a signed-in user's user_coupons.Coupon is copied into one. couponSource and
 * couponCategory pick the banner icon and come only with some anonymous offers.
 */
public class Offer {

    private String id;
    private String name;
    private String title;
    private String description;
    private String legalText;
    private String expirationDate;
    private String url;
    private String couponSource;
    private String couponCategory;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLegalText() {
        return legalText;
    }

    public void setLegalText(String legalText) {
        this.legalText = legalText;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCouponSource() {
        return couponSource;
    }

    public String getCouponCategory() {
        return couponCategory;
    }
}
