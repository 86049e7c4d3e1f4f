/*
 * Top-level user coupons response: the coupon list with its paging and facet data, plus two
 * store-wide flags saying whether store coupons can be loaded and whether they are loaded.
 */
package com.dravitro.coupons.ppd_ws.models.user_coupons;

import java.util.List;

public class Response {
    /**
     * Kept as the list given to the setter; null and empty are distinct cases for callers.
     */
    private List<Coupon> coupons;
    private Paging paging;
    private Facets facets;
    /**
     * Both store flags are primitive booleans, so each reads false when the response never sets
     * it.
     */
    private boolean storeCouponsLoadable;
    private boolean storeCouponsLoaded;

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> value) {
        this.coupons = value;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging value) {
        this.paging = value;
    }

    public Facets getFacets() {
        return facets;
    }

    public void setFacets(Facets value) {
        this.facets = value;
    }

    public boolean getStoreCouponsLoadable() {
        return storeCouponsLoadable;
    }

    public void setStoreCouponsLoadable(boolean value) {
        this.storeCouponsLoadable = value;
    }

    public boolean getStoreCouponsLoaded() {
        return storeCouponsLoaded;
    }

    public void setStoreCouponsLoaded(boolean value) {
        this.storeCouponsLoaded = value;
    }
}
