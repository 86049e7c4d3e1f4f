/*
 * Holds one deli catalog entry as mutable fields covering both category-level and item-level
 * values, read and written only through plain getters and setters. Fields are package-private, so
 * DeliCategoryVO and DeliSubCategoryVO inherit them and can use them directly. Nothing is
 * validated or derived, and each value stays null, false or 0 until set. Several accessors
 * overlap: two setters write the same UPC field, two getters read the same visibility flag, and
 * the URL accessors use the item URL field. A few getters also log the value they return.
 */
package com.dravitro.deliorder.response;

import com.dravitro.util.Logger;

public class DeliCategoryBase {

    /**
     * Package access lets subclasses in this package read and assign these fields without going
     * through accessors.
     */
    String categoryId;
    String categoryName;
    boolean isCategoryVisible;
    String categoryUrl;
    String categoryListId;
    /**
     * Indicators and PLU are ints, so an unset one reads as 0, and that cannot be told apart from
     * a value explicitly set to 0.
     */
    int storeBrandIndicator;
    int plu;
    String upc;
    String brandName;
    String name;
    /**
     * Prices and the discount are kept as strings exactly as given, with no parsing or formatting
     * here, so callers must convert them before doing arithmetic.
     */
    String regularPrice;
    String specialPrice;
    String discountPcnt;
    int specialIndicator;
    int stockIndicator;
    /**
     * Backing field for getUrl and setUrl; categoryUrl is a separate field with its own accessors.
     */
    String itemUrl;
    String subCategoryId;
    String itemDetailId;
    String itemDetailName;
    /**
     * Order and display-order values are strings, so comparing them as they are compares text,
     * e.g. "10" sorts before "9".
     */
    String itemDetailOrder;
    String itemWeightValue;
    String itemWeightDesc;
    String itemWeightId;
    String itemWeightDisplayOrder;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }


    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        // Writes a log line on every read of the name.
        Logger.logError("TAG", "Deli category name is : "+categoryName);
        return categoryName;
    }

    public void setCategoryVisible(boolean isCategoryVisible) {
        this.isCategoryVisible = isCategoryVisible;
    }

    /**
     * Returns the same field as isCategoryVisible but logs it first; both reflect the last
     * setCategoryVisible call.
     */
    public boolean getCategoryVisible() {
        Logger.logError("TAG", "Deli category visible is : "+isCategoryVisible);
        return isCategoryVisible;
    }

    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    public String getCategoryUrl() {
        Logger.logError("TAG", "Deli category url is : "+categoryUrl);
        return categoryUrl;
    }

    /**
     * Writes the same upc field as setUpc, so whichever of the two runs last wins.
     */
    public void setItemUpc(String upc) {
        this.upc = upc;
    }

    public void setCategoryListId(String categoryListId) {
        this.categoryListId = categoryListId;
    }

    public String getCategoryListId() {
        return categoryListId;
    }

    public boolean isCategoryVisible() {
        return isCategoryVisible;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public int getStoreBrandIndicator() {
        return storeBrandIndicator;
    }

    public void setStoreBrandIndicator(int storeBrandIndicator) {
        this.storeBrandIndicator = storeBrandIndicator;
    }

    public int getPlu() {
        return plu;
    }

    public void setPlu(int plu) {
        this.plu = plu;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public void setRegularPrice(String regularPrice) {
        this.regularPrice = regularPrice;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public String getDiscountPcnt() {
        return discountPcnt;
    }

    public void setDiscountPcnt(String discountPcnt) {
        this.discountPcnt = discountPcnt;
    }

    public int getSpecialIndicator() {
        return specialIndicator;
    }

    public void setSpecialIndicator(int specialIndicator) {
        this.specialIndicator = specialIndicator;
    }

    public int getStockIndicator() {
        return stockIndicator;
    }

    public void setStockIndicator(int stockIndicator) {
        this.stockIndicator = stockIndicator;
    }

    /**
     * Reads itemUrl, not categoryUrl; DeliCategoryService fills categoryUrl through setCategoryUrl
     * instead.
     */
    public String getUrl() {
        return itemUrl;
    }

    public void setUrl(String url) {
        this.itemUrl = url;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getItemDetailId() {
        return itemDetailId;
    }

    public void setItemDetailId(String itemDetailId) {
        this.itemDetailId = itemDetailId;
    }

    public String getItemDetailName() {
        return itemDetailName;
    }

    public void setItemDetailName(String itemDetailName) {
        this.itemDetailName = itemDetailName;
    }

    public String getItemDetailOrder() {
        return itemDetailOrder;
    }

    public void setItemDetailOrder(String itemDetailOrder) {
        this.itemDetailOrder = itemDetailOrder;
    }

    public String getItemWeightId() {
        return itemWeightId;
    }

    public void setItemWeightId(String itemWeightId) {
        this.itemWeightId = itemWeightId;
    }

    public String getItemWeightValue() {
        return itemWeightValue;
    }

    public void setItemWeightValue(String itemWeightValue) {
        this.itemWeightValue = itemWeightValue;
    }

    public String getItemWeightDesc() {
        return itemWeightDesc;
    }

    public void setItemWeightDesc(String itemWeightDesc) {
        this.itemWeightDesc = itemWeightDesc;
    }

    public String getItemWeightDisplayOrder() {
        return itemWeightDisplayOrder;
    }

    public void setItemWeightDisplayOrder(String itemWeightDisplayOrder) {
        this.itemWeightDisplayOrder = itemWeightDisplayOrder;
    }

}
