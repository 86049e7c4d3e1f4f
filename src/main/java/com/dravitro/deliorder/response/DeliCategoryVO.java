/*
 * Adds a lazily created subcategory list to the shared deli entry fields.
 */
package com.dravitro.deliorder.response;

import java.util.ArrayList;
import java.util.List;

public class DeliCategoryVO extends DeliCategoryBase {

    List<DeliSubCategoryVO> subCategoryVOList;



    public List<DeliSubCategoryVO> getSubCategoryVOList() {
        // A null list, whether never set or set to null, becomes a new empty list stored here, so
        // callers never get null and their additions persist.
        if(null == subCategoryVOList){
            subCategoryVOList = new ArrayList<>();
        }
        return subCategoryVOList;
    }

    public void setSubCategoryVOList(List<DeliSubCategoryVO> subCategoryVOList) {
        this.subCategoryVOList = subCategoryVOList;
    }


}
