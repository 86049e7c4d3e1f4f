/*
 * Turns a DeliItemListModel into display strings for its name, price and image, opens the item
 * details screen with it, and fills a store id into URLs. It keeps no state, and an integer type
 * chosen by the caller selects a formatting variant. The two sort helpers order cut and weight
 * options by their order fields.
 */
package com.dravitro.deliorder.intent

import android.content.Context
import android.content.Intent
import com.dravitro.activities.ItemDetailsActivity
import com.dravitro.deliorder.interfaces.Constants
import com.dravitro.deliorder.models.DeliItemCutModel
import com.dravitro.deliorder.models.DeliItemListModel
import com.dravitro.deliorder.models.DeliItemWeightModel
import com.dravitro.util.AppSettings
import java.util.Locale

class DataClass {
    fun startItemDetailsActivity(
        deliItemListModel: DeliItemListModel,
        context: Context
    ) {
        // The whole model travels as an extra under Constants.DELI_ITEM_DATA, so it must be
        // Parcelable or Serializable for putExtra to accept it, and the receiving screen must read
        // it back under that key.
        val intent = Intent(context, ItemDetailsActivity::class.java)
        intent.putExtra(Constants.DELI_ITEM_DATA, deliItemListModel)
        context.startActivity(intent)
    }

    /**
     * The url is a format pattern whose placeholder receives the store id, and Locale.ENGLISH
     * keeps the digits Western; for example, "stores/%s/items" with store id 42 gives
     * "stores/42/items".
     */
    fun makeDynamicUrl(url: String) =
        String.format(Locale.ENGLISH, url, AppSettings.getInstance().storeId)

    /**
     * Type 1 needs a non-null, non-empty name, because !! and substring(0, 1) throw otherwise;
     * with any other type a null model or name comes back as the text "null".
     */
    fun setItemName(deliItemModel: DeliItemListModel?, type: Int): String {
        val itemName: String
        when (type) {

            1 -> {
                // Lowercase the whole name, then capitalize its first letter
                val lowerName = deliItemModel?.name!!.lowercase()
                // For example, "TURKEY BREAST" becomes "Turkey breast".
                itemName = lowerName.substring(0, 1).uppercase(Locale.getDefault()) +
                    lowerName.substring(1)
            }

            2 -> {
                itemName =
                    deliItemModel?.name.toString()
            }
            else -> {
                itemName =
                    deliItemModel?.name.toString()
            }
        }
        return itemName
    }

    /**
     * Returns the shown price and the regular price; a special price of null, 0.0 or empty falls
     * back to regularPrice with an empty second part. For example, special 4.99 and regular 5.99
     * give ("$4.99/lb.", "$5.99"), and type 3 blanks the second part.
     */
    fun setItemPrice(deliItemModel: DeliItemListModel?, type: Int): Pair<String, String> {
        return if (deliItemModel?.specialPrice == null) {
            val price = "$${deliItemModel?.regularPrice!!}/lb."
            if (type == 3) {
                val regular = ""
                Pair(first = price, second = regular)
            } else {
                val regular = ""
                Pair(price, regular)
            }
        } else {
            if (deliItemModel.specialPrice.toString() == "0.0" || deliItemModel.specialPrice.toString() == "") {
                val price = "$${deliItemModel.regularPrice!!}/lb."
                if (type == 3) {
                    val regular = ""
                    Pair(first = price, second = regular)
                } else {
                    val regular = ""
                    Pair(price, regular)
                }
            } else {
                val price = "$${deliItemModel.specialPrice}/lb."
                val regular = "$${deliItemModel.regularPrice!!}"
                if (type == 3) {
                    Pair(first = price, second = "")
                } else {
                    Pair(price, regular)
                }
            }
        }
    }

    fun setItemImage(deliItemModel: DeliItemListModel?, type: Int): String {
        return if (deliItemModel?.itemImageUrl != null && deliItemModel.itemImageUrl != "")
            deliItemModel.itemImageUrl.toString()
        else
            ""
    }

    /**
     * sortedBy leaves the input unchanged and returns a new stable list with entries whose order
     * is null placed first; a null list gives null.
     */
    fun sortCutArrayList(cutArrayList: ArrayList<DeliItemCutModel>?): List<DeliItemCutModel>? {
        return cutArrayList?.sortedBy { it.order }
    }

    fun sortWeightArrayList(weightArrayList: ArrayList<DeliItemWeightModel>?): List<DeliItemWeightModel>? {
        return weightArrayList?.sortedBy { it.displayOrder }
    }
}
