/*
 * Wraps a single list of CategoryTreeID facet entries, which is stored and returned by reference
 * and is null until set.
 */
package com.dravitro.coupons.ppd_ws.models.user_coupons;

import java.util.List;

public class Facets {
    private List<CategoryTreeID> categoryTreeID;

    public List<CategoryTreeID> getCategoryTreeID() {
        return categoryTreeID;
    }

    public void setCategoryTreeID(List<CategoryTreeID> value) {
        this.categoryTreeID = value;
    }
}
