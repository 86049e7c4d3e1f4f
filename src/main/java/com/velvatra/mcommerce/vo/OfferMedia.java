package com.velvatra.mcommerce.vo;

/**
 * One offer's media in a GetOffersResponse page. Nothing reads its contents.
 */
public class OfferMedia {
}
