/*
 * Declares one method that receives an ItemDetailsActivity instance and returns nothing.
 */
package com.dravitro.activities;

public interface ItemDetailsActivity_GeneratedInjector {

    void injectItemDetailsActivity(ItemDetailsActivity itemDetailsActivity);
}
