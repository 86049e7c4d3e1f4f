package com.velvatra.mobile.vo;

import com.velvatra.mobile.enums.CredentialType;

/**
 * The type Credential.
 */
public class Credential {

    /**
     * Two credential slots, each value paired with its own type field. Nothing keeps a value and
     * its type set together, and every field stays null until its setter is called.
     */
    private String primaryCredential;
    private CredentialType primaryCredentialType;
    private String secondaryCredential;
    private CredentialType secondaryCredentialType;

    /**
     * Get the primary credential
     *
     * @return the primary credential
     */
    public String getPrimaryCredential() {
        // Returns whatever the setter last stored, including null. No copy is made and nothing is
        // checked.
        return primaryCredential;
    }

    /**
     * Set the primary credential
     *
     * @param primaryCredential the primary credential
     */
    public void setPrimaryCredential(String primaryCredential) {
        this.primaryCredential = primaryCredential;
    }

    /**
     * Get the primary credential type.
     *
     * @return the primary credential type
     */
    public CredentialType getPrimaryCredentialType() {
        return primaryCredentialType;
    }

    /**
     * Set the primary credential type
     *
     * @param primaryCredentialType the primary credential type
     */
    public void setPrimaryCredentialType(CredentialType primaryCredentialType) {
        this.primaryCredentialType = primaryCredentialType;
    }

    /**
     * Get the secondary credential
     *
     * @return the secondary credential
     */
    public String getSecondaryCredential() {
        return secondaryCredential;
    }

    /**
     * Set the secondary credential
     *
     * @param secondaryCredential the secondary credential
     */
    public void setSecondaryCredential(String secondaryCredential) {
        // The secondary slot is independent of the primary one. Callers that use only one
        // credential can leave it null.
        this.secondaryCredential = secondaryCredential;
    }

    /**
     * Get the secondary credential type
     *
     * @return the secondary credential type
     */
    public CredentialType getSecondaryCredentialType() {
        return secondaryCredentialType;
    }

    /**
     * Set the secondary credential type
     *
     * @param secondaryCredentialType the secondary credential type
     */
    public void setSecondaryCredentialType(CredentialType secondaryCredentialType) {
        this.secondaryCredentialType = secondaryCredentialType;
    }
}
