/*
 * Data holder for one coupon in a user coupons response: identity and source system, display text,
 * start and end dates, load state flags, discount cap, type, channels, badge and category details.
 * Each field has a getter and setter that store or return the value as is. Some accessor names do
 * not mirror their fields: id uses getID and setID, and imageUrl uses getImageURL and setImageURL.
 */
package com.dravitro.coupons.ppd_ws.models.user_coupons;

import java.util.List;

public class Coupon {
    private String id;
    private SourceSystem sourceSystem;
    private String name;
    private String description;
    private String title;
    /**
     * Dates are kept as unparsed strings, and no format or ordering between start and end is
     * checked here.
     */
    private String startDate;
    private String endDate;
    /**
     * These three flags are primitive booleans, so any flag never set reads as false, the same as
     * an explicit false.
     */
    private boolean targeted;
    private boolean loaded;
    private boolean loadable;
    private String legalText;
    /**
     * Boxed Double, so a coupon with no stated maximum can keep null, unlike the primitive flags.
     */
    private Double maxDiscount;
    private CouponType couponType;
    private String imageUrl;
    private boolean loyaltyReward;
    /**
     * A list, because one coupon can carry several channels; it is stored as given and is null
     * until set.
     */
    private List<Channel> channel;
    /**
     * Boxed Long, so an absent badge stays null rather than 0.
     */
    private Long badgeID;
    private String circularID;
    /**
     * Boxed Long like badgeID, so null marks a missing category tree ID.
     */
    private Long topCategoryTreeID;
    private String topCategoryTreeName;

    public String getID() {
        return id;
    }

    public void setID(String value) {
        this.id = value;
    }

    public SourceSystem getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(SourceSystem value) {
        this.sourceSystem = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String value) {
        this.startDate = value;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String value) {
        this.endDate = value;
    }

    /**
     * Boolean accessors use the get prefix rather than is, for example getTargeted.
     */
    public boolean getTargeted() {
        return targeted;
    }

    public void setTargeted(boolean value) {
        this.targeted = value;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean value) {
        this.loaded = value;
    }

    public boolean getLoadable() {
        return loadable;
    }

    public void setLoadable(boolean value) {
        this.loadable = value;
    }

    public String getLegalText() {
        return legalText;
    }

    public void setLegalText(String value) {
        this.legalText = value;
    }

    public Double getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(Double value) {
        this.maxDiscount = value;
    }

    public CouponType getCouponType() {
        return couponType;
    }

    public void setCouponType(CouponType value) {
        this.couponType = value;
    }

    /**
     * Field is named imageUrl, but these accessors spell it URL.
     */
    public String getImageURL() {
        return imageUrl;
    }

    public void setImageURL(String value) {
        this.imageUrl = value;
    }

    public boolean getLoyaltyReward() {
        return loyaltyReward;
    }

    public void setLoyaltyReward(boolean value) {
        this.loyaltyReward = value;
    }

    public List<Channel> getChannel() {
        return channel;
    }

    public void setChannel(List<Channel> value) {
        this.channel = value;
    }

    public Long getBadgeID() {
        return badgeID;
    }

    public void setBadgeID(Long value) {
        this.badgeID = value;
    }

    public String getCircularID() {
        return circularID;
    }

    public void setCircularID(String value) {
        this.circularID = value;
    }

    public Long getTopCategoryTreeID() {
        return topCategoryTreeID;
    }

    public void setTopCategoryTreeID(Long value) {
        this.topCategoryTreeID = value;
    }

    public String getTopCategoryTreeName() {
        return topCategoryTreeName;
    }

    public void setTopCategoryTreeName(String value) {
        this.topCategoryTreeName = value;
    }
}
