// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.resource;

public class QueryParams {

    private String email, access_token, objectname, objectRecordId, emailTemplate;
    private boolean updatetype;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getObjectname() {
        return objectname;
    }

    public void setObjectname(String objectname) {
        this.objectname = objectname;
    }

    public String getObjectRecordId() {
        return objectRecordId;
    }

    public void setObjectRecordId(String objectRecordId) {
        this.objectRecordId = objectRecordId;
    }

    public void setUpdatetype(boolean updatetype) {
        this.updatetype = updatetype;
    }

    public void setEmailTemplate(String emailTemplate) {
        this.emailTemplate = emailTemplate;
    }
}
