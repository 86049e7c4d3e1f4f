package com.velvatra.mcommerce.internalvos;

import com.velvatra.mobile.vo.BaseResponse;

/**
 * This class is a POJO class containing the standaloneMode status of the server.
 */
public class ServerStatusResponse extends BaseResponse {
    /**
     * Starts false, so an instance never set reports standalone mode off.
     */
    private boolean standaloneMode = false;

    public boolean isStandaloneMode() {
        return standaloneMode;
    }

    public void setStandaloneMode(boolean standaloneMode) {
        this.standaloneMode = standaloneMode;
    }
}
