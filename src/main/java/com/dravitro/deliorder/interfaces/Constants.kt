/*
 * String keys shared across the app; DELI_ITEM_DATA names the intent extra that carries the item
 * model.
 */
package com.dravitro.deliorder.interfaces

interface Constants {
    companion object {
        const val DELI_ITEM_DATA = "DELI_ITEM_DATA"

        const val ITEM_NAME = "ITEM_NAME"
        const val ITEM_PRICE = "ITEM_PRICE"
        const val ITEM_IMAGE = "ITEM_IMAGE"
    }
}
