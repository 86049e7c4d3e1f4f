/*
 * Data holder for one offer. It carries identifiers, text fields, start and end dates each kept in
 * two string forms, a thumbnail URL and the downloaded thumbnail bitmap. Every accessor is a
 * direct get or set with no validation, so a field is null until something assigns it. Nothing
 * here parses the dates or loads the image; callers fill and read those values.
 */
package com.dravitro.objects;

import android.graphics.Bitmap;

public class Offers {

    private String imgId;
    private String customerGroupID;
    private String cpntOffrId;
    private String opcoId;
    private String ttlTx;
    private String descTx;
    private String dsAmtQy;
    /**
     * startDate and strtDtSQLTm are separate strings with no sync between them; setting one leaves
     * the other unchanged.
     */
    private String startDate;
    private String strtDtSQLTm;
    /**
     * The same holds for endDate and endDtSQLTm.
     */
    private String endDate;
    private String endDtSQLTm;
    private String catTx;
    private String lglCopyTx;
    /**
     * The URL and the bitmap below are independent: changing the URL does not clear an already
     * stored bitmap.
     */
    private String imageThumbUrl;
    private String optType;
    /**
     * Holds the decoded image in memory for as long as this object is reachable.
     */
    private Bitmap downloadedThumbnail;
    private String dsOffTx;
    /**
     * Boxed Boolean that stays null until set, so callers must handle null before unboxing.
     */
    private Boolean allowOptOut;

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getOptType() {
        return optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    public Bitmap getDownloadedThumbnail() {
        return downloadedThumbnail;
    }

    public void setDownloadedThumbnail(Bitmap downloadedThumbnail) {
        this.downloadedThumbnail = downloadedThumbnail;
    }

    public String getDsOffTx() {
        return dsOffTx;
    }

    public void setDsOffTx(String dsOffTx) {
        this.dsOffTx = dsOffTx;
    }

    public Boolean getAllowOptOut() {
        return allowOptOut;
    }

    public void setAllowOptOut(Boolean allowOptOut) {
        this.allowOptOut = allowOptOut;
    }

    public String getCustomerGroupID() {
        return customerGroupID;
    }

    public void setCustomerGroupID(String customerGroupID) {
        this.customerGroupID = customerGroupID;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public void setImageThumbUrl(String imageThumbUrl) {
        this.imageThumbUrl = imageThumbUrl;
    }

    public String getCpntOffrId() {
        return cpntOffrId;
    }

    public void setCpntOffrId(String cpntOffrId) {
        this.cpntOffrId = cpntOffrId;
    }

    public String getOpcoId() {
        return opcoId;
    }

    public void setOpcoId(String opcoId) {
        this.opcoId = opcoId;
    }

    public String getTtlTx() {
        return ttlTx;
    }

    public void setTtlTx(String ttlTx) {
        this.ttlTx = ttlTx;
    }

    public String getDescTx() {
        return descTx;
    }

    public void setDescTx(String descTx) {
        this.descTx = descTx;
    }

    public String getStrtDtSQLTm() {
        return strtDtSQLTm;
    }

    public void setStrtDtSQLTm(String strtDtSQLTm) {
        this.strtDtSQLTm = strtDtSQLTm;
    }

    public String getDsAmtQy() {
        return dsAmtQy;
    }

    public void setDsAmtQy(String dsAmtQy) {
        this.dsAmtQy = dsAmtQy;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDtSQLTm() {
        return endDtSQLTm;
    }

    public void setEndDtSQLTm(String endDtSQLTm) {
        this.endDtSQLTm = endDtSQLTm;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCatTx() {
        return catTx;
    }

    public void setCatTx(String catTx) {
        this.catTx = catTx;
    }

    public String getLglCopyTx() {
        return lglCopyTx;
    }

    public void setLglCopyTx(String lglCopyTx) {
        this.lglCopyTx = lglCopyTx;
    }
}
