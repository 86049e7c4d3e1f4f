/*
 * Holds one scanned or looked-up item as a mutable bean: identity (id, raw and display UPC, URL),
 * descriptive texts, prices, tax, savings, messages, bottle-deposit details and a list of
 * DisplayItems. Every price, tax and savings amount is kept as a String and passed through
 * unchanged, so no arithmetic or formatting happens here, and whoever fills the object decides the
 * format. Fields start at Java defaults (null, false, 0) until a setter runs. No setter validates
 * its value or checks one field against another.
 */
package com.velvatra.mcommerce.dataitems;

import com.velvatra.mcommerce.enums.ItemBucket;

import java.util.List;

/**
 * POJO class containing the details of the item entity.
 */

public class ItemVo {
    private String itemUrl;
    private String itemLongDescription;
    private String shortDescription;
    /**
     * Null until set, and ItemBucket.fromValue also yields null for an unknown string, so readers
     * of this field should allow for null.
     */
    private ItemBucket itemBucket;
    private String itemId;
    /**
     * rawUpc and displayUpc are set separately; nothing here derives one from the other.
     */
    private String rawUpc;
    private String displayUpc;
    private String description;
    private String priceDescription;

    /**
     * The three prices are independent strings; no method keeps finalPrice, netPrice and
     * regularPrice consistent with one another or with the savings fields.
     */
    private String finalPrice;
    private String netPrice;
    private String regularPrice;
    /**
     * taxable and tax are not linked: setting taxable to false leaves any tax string in place.
     */
    private boolean taxable;
    private String tax;
    private String itemMessage;
    private boolean playMessageSound;   // Indicates if the scan message should play a sound
    private boolean ageRestricted;

    private String targtedCouponSavings;
    private String linkedItemSavings;
    private String totalSavings;
    private String aggregateSavings;

    private boolean isOfflineItem;  // True if the item was not from the database

    // True if the upc has a bottle deposit fee appended to it.
    private boolean hasBottleDeposit;
    private String bottleDeposit;   // bottleDepositFee to be associated to this item
    private String bottleDepositText; // On screen message about the bottle deposit

    // If the itemUpc have more than one item with same upc - record count will be set in this filed
    private int numItemsWithSameUpc;

    /**
     * Null until setDisplayItems is called; the getter returns the stored list itself, so changes
     * made through it, or by the caller who passed it in, are seen by this object.
     */
    private List<DisplayItems> displayItems;

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    /**
     * The accessors use LongDesc while the field is itemLongDescription, so getter-based bean
     * tools expose this as itemLongDesc, and renaming the methods changes that property name; the
     * same holds for getShortDesc and shortDescription.
     */
    public String getItemLongDesc() {
        return itemLongDescription;
    }

    public void setItemLongDesc(String itemLongDescription) {
        this.itemLongDescription = itemLongDescription;
    }

    public String getShortDesc() {
        return shortDescription;
    }

    public void setShortDesc(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public ItemBucket getItemBucket() {
        return itemBucket;
    }

    public void setItemBucket(ItemBucket itemBucket) {
        this.itemBucket = itemBucket;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getRawUpc() {
        return rawUpc;
    }

    public void setRawUpc(String rawUpc) {
        this.rawUpc = rawUpc;
    }

    public String getDisplayUpc() {
        return displayUpc;
    }

    public void setDisplayUpc(String displayUpc) {
        this.displayUpc = displayUpc;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public String getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(String netPrice) {
        this.netPrice = netPrice;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public void setRegularPrice(String regularPrice) {
        this.regularPrice = regularPrice;
    }

    public boolean isTaxable() {
        return taxable;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public boolean isPlayMessageSound() {
        return playMessageSound;
    }

    public void setPlayMessageSound(boolean playMessageSound) {
        this.playMessageSound = playMessageSound;
    }

    public boolean isAgeRestricted() {
        return ageRestricted;
    }

    public void setAgeRestricted(boolean ageRestricted) {
        this.ageRestricted = ageRestricted;
    }

    public String getTargtedCouponSavings() {
        return targtedCouponSavings;
    }

    public void setTargtedCouponSavings(String targtedCouponSavings) {
        this.targtedCouponSavings = targtedCouponSavings;
    }

    public String getLinkedItemSavings() {
        return linkedItemSavings;
    }

    public void setLinkedItemSavings(String linkedItemSavings) {
        this.linkedItemSavings = linkedItemSavings;
    }

    public String getTotalSavings() {
        return totalSavings;
    }

    public void setTotalSavings(String totalSavings) {
        this.totalSavings = totalSavings;
    }

    public String getAggregateSavings() {
        return aggregateSavings;
    }

    public void setAggregateSavings(String aggregateSavings) {
        this.aggregateSavings = aggregateSavings;
    }

    /**
     * isHasBottleDeposit applies the boolean getter pattern to the whole field name, so its bean
     * property is hasBottleDeposit.
     */
    public boolean isHasBottleDeposit() {
        return hasBottleDeposit;
    }

    public void setHasBottleDeposit(boolean hasBottleDeposit) {
        this.hasBottleDeposit = hasBottleDeposit;
    }

    public String getBottleDeposit() {
        return bottleDeposit;
    }

    public void setBottleDeposit(String bottleDeposit) {
        this.bottleDeposit = bottleDeposit;
    }

    public String getBottleDepositText() {
        return bottleDepositText;
    }

    public void setBottleDepositText(String bottleDepositText) {
        this.bottleDepositText = bottleDepositText;
    }

    /**
     * Stays 0 until set; nothing here checks that it is positive or that it matches the size of
     * displayItems.
     */
    public int getNumItemsWithSameUpc() {
        return numItemsWithSameUpc;
    }

    public void setNumItemsWithSameUpc(int numItemsWithSameUpc) {
        this.numItemsWithSameUpc = numItemsWithSameUpc;
    }

    public List<DisplayItems> getDisplayItems() {
        return displayItems;
    }

    public void setDisplayItems(List<DisplayItems> displayItems) {
        this.displayItems = displayItems;
    }

    public String getItemMessage() {
        return itemMessage;
    }

    public void setItemMessage(String itemMessage) {
        this.itemMessage = itemMessage;
    }

    /**
     * The field is named isOfflineItem, but the accessor pair is isOfflineItem/setOfflineItem,
     * which gives the bean property offlineItem.
     */
    public boolean isOfflineItem() {
        return isOfflineItem;
    }

    public void setOfflineItem(boolean offlineItem) {
        isOfflineItem = offlineItem;
    }
}
