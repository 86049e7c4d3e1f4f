package com.dravitro.coupons.ppd_ws.models.user_coupons;

/**
 * total is the number of coupons matching the search, not the size of the returned page.
 */
public class Paging {

    private long total;

    public long getTotal() {
        return total;
    }
}
