/*
 * Carries the result of a trip status request on top of the shared base response: a survey link
 * pin, a numeric trip status and an audit flag. FailOverManager checks for this type to route trip
 * status failures the same way as check out failures.
 */
package com.velvatra.mcommerce.internalvos;

import com.velvatra.mobile.vo.BaseResponse;

public class TripStatusResponse extends BaseResponse
{

    private String   surveyLinkPin;
    private int      tripStatusNumber;
    private boolean  isAuditRequired;
    
    public String getSurveyLinkPin() {
        return surveyLinkPin;
    }

    public void setSurveyLinkPin( String surveyLinkPin )
    {
        this.surveyLinkPin = surveyLinkPin;
    }

    public int getTripStatusNumber() {
        return tripStatusNumber;
    }

    public void setTripStatusNumber( int tripStatusNumber )
    {
        this.tripStatusNumber = tripStatusNumber;
    }

    public boolean isAuditRequired()
    {
        return isAuditRequired;
    }

    public void setAuditRequired( boolean auditRequired )
    {
        this.isAuditRequired = auditRequired;
    }
}
