package com.velvatra.mcommerce.internalvos;

/**
 * POJO class containing the status to retain the shopping cart
 */

public class RetainShoppingCartRequest {
    /* true to resume a trip. */
    private boolean isResumeTrip;

    /**
     * Bean introspection sees this property as resumeTrip, without the field's "is" prefix.
     */
    public boolean isResumeTrip() {
        return isResumeTrip;
    }

    public void setResumeTrip(boolean resumeTrip) {
        isResumeTrip = resumeTrip;
    }
}
