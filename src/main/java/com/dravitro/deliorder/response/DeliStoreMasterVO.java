/*
 * Adds deli start and end strings to the store response type, stored as given with no time parsing
 * or range check.
 */
package com.dravitro.deliorder.response;

import com.dravitro.util.Logger;
import com.velvatra.mcommerce.vo.GetDeliStoreResponse;

public class DeliStoreMasterVO extends GetDeliStoreResponse {

    String deliStoreStart;
    String deliStoreEnd;

    public void setDeliStoreStart(String deliStoreStart) {
        this.deliStoreStart = deliStoreStart;
    }

    public String getDeliStoreStart() {
        return deliStoreStart;
    }

    public void setDeliStoreEnd(String deliStoreEnd) {
        this.deliStoreEnd = deliStoreEnd;
    }

    public String getDeliStoreEnd() {
        // Logs the end value on every read before returning it.
        Logger.logError("TAG", "Deli end time is : "+deliStoreEnd);
        return deliStoreEnd;
    }
}
