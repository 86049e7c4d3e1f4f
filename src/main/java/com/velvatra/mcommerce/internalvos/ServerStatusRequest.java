/*
 * Request flags for a server status check, standalone mode and secondary health check, both false
 * by default.
 */
package com.velvatra.mcommerce.internalvos;

/**
 * POJO class containing the status of server.
 */
public class ServerStatusRequest {
    private boolean standaloneMode = false;
    private boolean isSecondaryHealthCheck = false;

    public boolean isStandaloneMode() {
        return standaloneMode;
    }

    /**
     * The parameter is named isStandaloneMode but holds the new value for standaloneMode.
     */
    public void setStandaloneMode(boolean isStandaloneMode) {
        standaloneMode = isStandaloneMode;
    }

    public boolean isSecondaryHealthCheck() {
        return isSecondaryHealthCheck;
    }

    public void setSecondaryHealthCheck(boolean secondaryHealthCheck) {
        isSecondaryHealthCheck = secondaryHealthCheck;
    }
}
