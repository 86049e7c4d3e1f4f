/*
 * Callbacks for a tap on a subcategory, on a subcategory's view-all control, or on a single deli
 * item, carrying what is needed to filter that subcategory's items.
 */
package com.dravitro.deliorder.interfaces;

import com.dravitro.deliorder.models.DeliItemModel;
import com.dravitro.deliorder.models.SubCategoryModel;

public interface DeliClickListener {
    void onSubcategoryListItemClick(SubCategoryModel subCategoryModel);
    void onViewAllClick(int mainCategoryId,int subCategoryId,String subCategoryName);
    void onDeliItemClick(DeliItemModel deliItemModel);
}
