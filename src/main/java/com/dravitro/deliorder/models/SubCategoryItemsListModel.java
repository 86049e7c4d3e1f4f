/*
 * Immutable row of the deli screen that pairs a subcategory's ids and name with the deli items
 * listed under it.
 */
package com.dravitro.deliorder.models;

import java.util.ArrayList;

/**
 * One row of the deli screen: a subcategory and the deli items shown under it.
 */
public class SubCategoryItemsListModel {
    private final int mainCategoryId;
    private final int subCategoryId;
    private final String subCategoryName;
    /**
     * The list passed in is kept as is and getDeliItemModelList returns it, so changes through
     * either reference show in this row.
     */
    private final ArrayList<DeliItemListModel> deliItemModelList;

    public SubCategoryItemsListModel(int mainCategoryId, int subCategoryId, String subCategoryName,
                                     ArrayList<DeliItemListModel> deliItemModelList) {
        this.mainCategoryId = mainCategoryId;
        this.subCategoryId = subCategoryId;
        this.subCategoryName = subCategoryName;
        this.deliItemModelList = deliItemModelList;
    }

    public int getMainCategoryId() {
        return mainCategoryId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public ArrayList<DeliItemListModel> getDeliItemModelList() {
        return deliItemModelList;
    }
}
