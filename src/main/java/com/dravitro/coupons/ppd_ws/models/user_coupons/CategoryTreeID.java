package com.dravitro.coupons.ppd_ws.models.user_coupons;

/**
 * One category facet of a search: the category and how many matching coupons are in it.
 */
public class CategoryTreeID {

    private long id;
    private String name;
    private int count;
}
