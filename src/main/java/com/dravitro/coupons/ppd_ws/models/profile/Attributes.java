/*
 * Plain data holder with 30 String properties, each with a getter and setter that store and return
 * the value as is. Under Gson's default settings the field names are the JSON keys, so a key
 * missing from the input leaves its field null, and a renamed field silently stops receiving its
 * value. Because every property is a String, a JSON number or boolean is kept as its text, and
 * callers must do any parsing, comparison or defaulting. Nothing in the class checks one field or
 * relates it to another.
 */
package com.dravitro.coupons.ppd_ws.models.profile;

public class Attributes {

    /**
     * The fields form numbered families: mrch runs from 1 to 6, mktg from 1 to 5, prgm from 1 to 5
     * in both OrdQy and SaleQy forms, and prgmPup from 1 to 2 in both forms. Code that walks an
     * index must respect these different ranges.
     */
    private String mrch2TargCD;
    private String mktg5TargCD;
    /**
     * timeOrdQy and pupTimeOrdQy sit outside the numbered families and have no SaleQy counterpart.
     */
    private String timeOrdQy;
    private String prgm3SaleQy;
    private String prgmPup2OrdQy;
    private String prgm4OrdQy;
    private String prgm1SaleQy;
    private String prgmPup1OrdQy;
    private String mktg2TargCD;
    private String mktg4TargCD;
    private String pupTimeOrdQy;
    private String mrch4TargCD;
    private String prgm3OrdQy;
    private String mailOptSpecCD;
    private String prgm4SaleQy;
    private String prgm2SaleQy;
    private String prgmPup1SaleQy;
    private String mrch1TargCD;
    /**
     * mailOptSpecCD and mailOptNewsCD are separate strings; nothing here combines them.
     */
    private String mailOptNewsCD;
    private String mrch6TargCD;
    private String mktg1TargCD;
    /**
     * Held as raw text; this class does no conversion or format check.
     */
    private String lastSVCDt;
    private String prgm5OrdQy;
    private String mrch5TargCD;
    private String prgm2OrdQy;
    private String prgm5SaleQy;
    private String prgm1OrdQy;
    private String mrch3TargCD;
    private String prgmPup2SaleQy;
    /**
     * Declaration order has no effect on Gson matching, which goes by name only.
     */
    private String mktg3TargCD;

    /**
     * Each getter returns null until its setter runs or a matching key is read.
     */
    public String getMrch2TargCD() {
        return mrch2TargCD;
    }

    /**
     * Setters accept any value, including null or an empty string, without trimming or validation.
     */
    public void setMrch2TargCD(String mrch2TargCD) {
        this.mrch2TargCD = mrch2TargCD;
    }

    public String getMktg5TargCD() {
        return mktg5TargCD;
    }

    public void setMktg5TargCD(String mktg5TargCD) {
        this.mktg5TargCD = mktg5TargCD;
    }

    public String getTimeOrdQy() {
        return timeOrdQy;
    }

    public void setTimeOrdQy(String timeOrdQy) {
        this.timeOrdQy = timeOrdQy;
    }

    public String getPrgm3SaleQy() {
        return prgm3SaleQy;
    }

    public void setPrgm3SaleQy(String prgm3SaleQy) {
        this.prgm3SaleQy = prgm3SaleQy;
    }

    public String getPrgmPup2OrdQy() {
        return prgmPup2OrdQy;
    }

    public void setPrgmPup2OrdQy(String prgmPup2OrdQy) {
        this.prgmPup2OrdQy = prgmPup2OrdQy;
    }

    public String getPrgm4OrdQy() {
        return prgm4OrdQy;
    }

    public void setPrgm4OrdQy(String prgm4OrdQy) {
        this.prgm4OrdQy = prgm4OrdQy;
    }

    public String getPrgm1SaleQy() {
        return prgm1SaleQy;
    }

    public void setPrgm1SaleQy(String prgm1SaleQy) {
        this.prgm1SaleQy = prgm1SaleQy;
    }

    public String getPrgmPup1OrdQy() {
        return prgmPup1OrdQy;
    }

    public void setPrgmPup1OrdQy(String prgmPup1OrdQy) {
        this.prgmPup1OrdQy = prgmPup1OrdQy;
    }

    public String getMktg2TargCD() {
        return mktg2TargCD;
    }

    public void setMktg2TargCD(String mktg2TargCD) {
        this.mktg2TargCD = mktg2TargCD;
    }

    public String getMktg4TargCD() {
        return mktg4TargCD;
    }

    public void setMktg4TargCD(String mktg4TargCD) {
        this.mktg4TargCD = mktg4TargCD;
    }

    public String getPupTimeOrdQy() {
        return pupTimeOrdQy;
    }

    public void setPupTimeOrdQy(String pupTimeOrdQy) {
        this.pupTimeOrdQy = pupTimeOrdQy;
    }

    public String getMrch4TargCD() {
        return mrch4TargCD;
    }

    public void setMrch4TargCD(String mrch4TargCD) {
        this.mrch4TargCD = mrch4TargCD;
    }

    public String getPrgm3OrdQy() {
        return prgm3OrdQy;
    }

    public void setPrgm3OrdQy(String prgm3OrdQy) {
        this.prgm3OrdQy = prgm3OrdQy;
    }

    public String getMailOptSpecCD() {
        return mailOptSpecCD;
    }

    public void setMailOptSpecCD(String mailOptSpecCD) {
        this.mailOptSpecCD = mailOptSpecCD;
    }

    public String getPrgm4SaleQy() {
        return prgm4SaleQy;
    }

    public void setPrgm4SaleQy(String prgm4SaleQy) {
        this.prgm4SaleQy = prgm4SaleQy;
    }

    public String getPrgm2SaleQy() {
        return prgm2SaleQy;
    }

    public void setPrgm2SaleQy(String prgm2SaleQy) {
        this.prgm2SaleQy = prgm2SaleQy;
    }

    public String getPrgmPup1SaleQy() {
        return prgmPup1SaleQy;
    }

    public void setPrgmPup1SaleQy(String prgmPup1SaleQy) {
        this.prgmPup1SaleQy = prgmPup1SaleQy;
    }

    public String getMrch1TargCD() {
        return mrch1TargCD;
    }

    public void setMrch1TargCD(String mrch1TargCD) {
        this.mrch1TargCD = mrch1TargCD;
    }

    public String getMailOptNewsCD() {
        return mailOptNewsCD;
    }

    public void setMailOptNewsCD(String mailOptNewsCD) {
        this.mailOptNewsCD = mailOptNewsCD;
    }

    public String getMrch6TargCD() {
        return mrch6TargCD;
    }

    public void setMrch6TargCD(String mrch6TargCD) {
        this.mrch6TargCD = mrch6TargCD;
    }

    public String getMktg1TargCD() {
        return mktg1TargCD;
    }

    public void setMktg1TargCD(String mktg1TargCD) {
        this.mktg1TargCD = mktg1TargCD;
    }

    public String getLastSVCDt() {
        return lastSVCDt;
    }

    public void setLastSVCDt(String lastSVCDt) {
        this.lastSVCDt = lastSVCDt;
    }

    public String getPrgm5OrdQy() {
        return prgm5OrdQy;
    }

    public void setPrgm5OrdQy(String prgm5OrdQy) {
        this.prgm5OrdQy = prgm5OrdQy;
    }

    public String getMrch5TargCD() {
        return mrch5TargCD;
    }

    public void setMrch5TargCD(String mrch5TargCD) {
        this.mrch5TargCD = mrch5TargCD;
    }

    public String getPrgm2OrdQy() {
        return prgm2OrdQy;
    }

    public void setPrgm2OrdQy(String prgm2OrdQy) {
        this.prgm2OrdQy = prgm2OrdQy;
    }

    public String getPrgm5SaleQy() {
        return prgm5SaleQy;
    }

    public void setPrgm5SaleQy(String prgm5SaleQy) {
        this.prgm5SaleQy = prgm5SaleQy;
    }

    public String getPrgm1OrdQy() {
        return prgm1OrdQy;
    }

    public void setPrgm1OrdQy(String prgm1OrdQy) {
        this.prgm1OrdQy = prgm1OrdQy;
    }

    public String getMrch3TargCD() {
        return mrch3TargCD;
    }

    public void setMrch3TargCD(String mrch3TargCD) {
        this.mrch3TargCD = mrch3TargCD;
    }

    public String getPrgmPup2SaleQy() {
        return prgmPup2SaleQy;
    }

    public void setPrgmPup2SaleQy(String prgmPup2SaleQy) {
        this.prgmPup2SaleQy = prgmPup2SaleQy;
    }

    public String getMktg3TargCD() {
        return mktg3TargCD;
    }

    /**
     * Gson reads and writes the fields directly, so a new field is filled from input even without
     * an accessor pair; callers still need the pair.
     */
    public void setMktg3TargCD(String mktg3TargCD) {
        this.mktg3TargCD = mktg3TargCD;
    }

}
