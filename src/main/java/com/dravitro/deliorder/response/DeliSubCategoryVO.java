/*
 * Extends the shared deli entry with an item count and a parent identifier, both plain settable
 * values.
 */
package com.dravitro.deliorder.response;

public class DeliSubCategoryVO extends DeliCategoryBase {

    int itemCount;
    String parentId;

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
