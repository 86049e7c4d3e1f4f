/*
 * A mutable, serializable holder for one deli item. It keeps display values (name, image URL,
 * savings and prices) plus detail, weight, UPC and category fields, all as strings except the int
 * itemId. It has only getters, setters, two constructors and a toString that lists every field. No
 * value is checked or converted here, so ids and orders stay in whatever string form they were
 * given.
 */
package com.dravitro.deliorder.models;

import java.io.Serializable;

/**
 * Because it implements Serializable, every field must stay serializable; at present they are all
 * Strings plus one int.
 */
public class DeliItemModel implements Serializable{

    /**
     * Neither constructor sets the detail, weight, UPC and category fields declared here and
     * further down, so they stay null until a setter is called.
     */
    private String itemDetailId;

    public String getItemDetailId() {
        return itemDetailId;
    }

    /**
     * Setters store the value as given, null included, with no trimming or validation.
     */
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

    public String getItemUpc() {
        return itemUpc;
    }

    public void setItemUpc(String itemUpc) {
        this.itemUpc = itemUpc;
    }

    /**
     * Category and subcategory ids are kept as strings; numeric comparison, if needed, is left to
     * the code reading them.
     */
    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    private String itemDetailName;
    private String itemDetailOrder;
    private String itemWeightId;
    private String itemWeightValue;
    private String itemWeightDesc;
    private String itemWeightDisplayOrder;
    private String itemUpc;
    private String categoryId;
    private String subCategoryId;
    /**
     * itemId stays 0 when the no-argument constructor is used.
     */
    private int itemId;
    private String itemName;
    private String itemImageUrl;
    private String itemSavings;
    private String itemRegularPrice;
    private String itemSpecialPrice;

    /**
     * Sets only the six display fields; the other ten String fields stay null.
     */
    public DeliItemModel(int itemId, String itemName, String itemImageUrl, String itemSavings, String itemRegularPrice, String itemSpecialPrice) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemImageUrl = itemImageUrl;
        this.itemSavings = itemSavings;
        this.itemRegularPrice = itemRegularPrice;
        this.itemSpecialPrice = itemSpecialPrice;
    }
    /**
     * Sets the five display strings to "" so they read as empty rather than null. itemId stays 0
     * and the ten detail, weight, UPC and category fields stay null.
     */
    public DeliItemModel(){
        this.itemName = "";
        this.itemImageUrl = "";
        this.itemSavings = "";
        this.itemRegularPrice = "";
        this.itemSpecialPrice = "";
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }

    public void setItemImageUrl(String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
    }

    public String getItemSavings() {
        return itemSavings;
    }

    public void setItemSavings(String itemSavings) {
        this.itemSavings = itemSavings;
    }

    public String getItemRegularPrice() {
        return itemRegularPrice;
    }

    public void setItemRegularPrice(String itemRegularPrice) {
        this.itemRegularPrice = itemRegularPrice;
    }

    public String getItemSpecialPrice() {
        return itemSpecialPrice;
    }

    public void setItemSpecialPrice(String itemSpecialPrice) {
        this.itemSpecialPrice = itemSpecialPrice;
    }

    @Override
    public String toString() {
        // Lists all sixteen fields with itemId unquoted and every string in single quotes, for
        // example itemName='Ham'. Null fields print as the text null, for example itemUpc='null'.
        return "DeliItemModel{" +
                "itemId=" + itemId +
                ", itemName='" + itemName + '\'' +
                ", itemImageUrl='" + itemImageUrl + '\'' +
                ", itemSavings='" + itemSavings + '\'' +
                ", itemRegularPrice='" + itemRegularPrice + '\'' +
                ", itemSpecialPrice='" + itemSpecialPrice + '\'' +
                ", itemDetailId='" + itemDetailId + '\'' +
                ", itemDetailName='" + itemDetailName + '\'' +
                ", itemDetailOrder='" + itemDetailOrder + '\'' +
                ", itemWeightId='" + itemWeightId + '\'' +
                ", itemWeightValue='" + itemWeightValue + '\'' +
                ", itemWeightDesc='" + itemWeightDesc + '\'' +
                ", itemWeightDisplayOrder='" + itemWeightDisplayOrder + '\'' +
                ", itemUpc='" + itemUpc + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", subCategoryId='" + subCategoryId + '\'' +
                '}';
    }
}
