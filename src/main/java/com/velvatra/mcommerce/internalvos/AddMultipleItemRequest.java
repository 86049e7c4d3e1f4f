package com.velvatra.mcommerce.internalvos;

import java.util.List;

/**
 * Request carrying a list of scanned items.
 */
public class AddMultipleItemRequest {

    /**
     * Null until set; the setter keeps the caller's list, not a copy.
     */
    private List<ScannedItems> items;

    public List<ScannedItems> getItems() {
        return items;
    }

    public void setItems(List<ScannedItems> items) {
        this.items = items;
    }
}
