package com.dravitro.deliorder.models;

/**
 * A deli subcategory as the deli screen lists it: its main and own category ids and its name.
 */
public class SubCategoryModel {
    private final int mainCategoryId;
    private final int subCategoryId;
    private final String subCategoryName;

    public SubCategoryModel(int mainCategoryId, int subCategoryId, String subCategoryName) {
        this.mainCategoryId = mainCategoryId;
        this.subCategoryId = subCategoryId;
        this.subCategoryName = subCategoryName;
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
}
