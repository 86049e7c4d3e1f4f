/*
 * Carries one deli item's fields, including nested cut, weight, quantity and category-detail
 * lists, and converts them to and from an Android Parcel by hand. writeToParcel writes the fields
 * in declaration order, and the secondary constructor reads them back in that same order. Because
 * of this, both must change together whenever a field is added, removed or reordered. Each
 * nullable number or list is preceded by an int flag, 0 for null and 1 for present, while strings
 * rely on Parcel's own null handling. CREATOR is what Android uses to rebuild instances through
 * the constructor.
 */
package com.dravitro.deliorder.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class DeliItemListModel(
    var id: Int?,
    var upc: Long?,
    var storeBrandIndicator: Int?,
    var plu: Int?,
    var brandName: String?,
    var name: String?,
    var regularPrice: Float?,
    var specialPrice: Float?,
    var discountPcnt: Float?,
    var specialIndicator: Int?,
    var stockIndicator: Int?,
    var url: String?,
    var cutList: ArrayList<DeliItemCutModel>?,
    var weightList: ArrayList<DeliItemWeightModel>?,
    var quantityList: ArrayList<DeliItemQuantityModel>?,
    var categoryDetailsList: ArrayList<DeliItemCategoryDetailsModel>?,
    var categoryId: String?,
    var subCategoryId: String?,
    var itemImageUrl: String?
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel wrote them, and each run block first
     * consumes the presence flag, so a flag of 0 reads nothing more for that field. A list is
     * rebuilt by reading its size and then decoding that many elements: cut and category details
     * go through their CREATOR, and weight and quantity through parcelableCreator. A written size
     * of 0 yields an empty list, not null.
     */
    constructor(parcel: Parcel) : this(
        parcel.run { if (readInt() == 0) null else readInt() },
        parcel.run { if (readInt() == 0) null else readLong() },
        parcel.run { if (readInt() == 0) null else readInt() },
        parcel.run { if (readInt() == 0) null else readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.run { if (readInt() == 0) null else readFloat() },
        parcel.run { if (readInt() == 0) null else readFloat() },
        parcel.run { if (readInt() == 0) null else readFloat() },
        parcel.run { if (readInt() == 0) null else readInt() },
        parcel.run { if (readInt() == 0) null else readInt() },
        parcel.readString(),
        parcel.run { if (readInt() == 0) null else readInt().let { size -> ArrayList<DeliItemCutModel>(size).apply { repeat(size) { add(DeliItemCutModel.CREATOR.createFromParcel(parcel)) } } } },
        parcel.run { if (readInt() == 0) null else readInt().let { size -> ArrayList<DeliItemWeightModel>(size).apply { repeat(size) { add(parcelableCreator<DeliItemWeightModel>().createFromParcel(parcel)) } } } },
        parcel.run { if (readInt() == 0) null else readInt().let { size -> ArrayList<DeliItemQuantityModel>(size).apply { repeat(size) { add(parcelableCreator<DeliItemQuantityModel>().createFromParcel(parcel)) } } } },
        parcel.run { if (readInt() == 0) null else readInt().let { size -> ArrayList<DeliItemCategoryDetailsModel>(size).apply { repeat(size) { add(DeliItemCategoryDetailsModel.CREATOR.createFromParcel(parcel)) } } } },
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // A null id writes only the int 0, while id = 5 writes 1 then 5. The !! is needed
            // because a var property cannot be smart-cast after the null check.
            if (id == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(id!!)
            }
        }

        parcel.run {
            if (upc == null)
                writeInt(0)
            else {
                writeInt(1)
                writeLong(upc!!)
            }
        }

        parcel.run {
            if (storeBrandIndicator == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(storeBrandIndicator!!)
            }
        }

        parcel.run {
            if (plu == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(plu!!)
            }
        }

        // writeString accepts null itself, so string fields take no separate presence flag.
        parcel.writeString(brandName)

        parcel.writeString(name)

        parcel.run {
            if (regularPrice == null)
                writeInt(0)
            else {
                writeInt(1)
                writeFloat(regularPrice!!)
            }
        }

        parcel.run {
            if (specialPrice == null)
                writeInt(0)
            else {
                writeInt(1)
                writeFloat(specialPrice!!)
            }
        }

        parcel.run {
            if (discountPcnt == null)
                writeInt(0)
            else {
                writeInt(1)
                writeFloat(discountPcnt!!)
            }
        }

        parcel.run {
            if (specialIndicator == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(specialIndicator!!)
            }
        }

        parcel.run {
            if (stockIndicator == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(stockIndicator!!)
            }
        }

        parcel.writeString(url)

        // Lists are written as flag, size, then each element's own payload, so a cutList with two
        // entries writes 1, 2 and two element records; flags is passed on to each element.
        parcel.run {
            if (cutList == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(cutList!!.size)
                cutList!!.forEach { it.writeToParcel(parcel, flags) }
            }
        }

        parcel.run {
            if (weightList == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(weightList!!.size)
                weightList!!.forEach { it.writeToParcel(parcel, flags) }
            }
        }

        parcel.run {
            if (quantityList == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(quantityList!!.size)
                quantityList!!.forEach { it.writeToParcel(parcel, flags) }
            }
        }

        parcel.run {
            if (categoryDetailsList == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(categoryDetailsList!!.size)
                categoryDetailsList!!.forEach { it.writeToParcel(parcel, flags) }
            }
        }

        parcel.writeString(categoryId)

        parcel.writeString(subCategoryId)

        parcel.writeString(itemImageUrl)
    }

    /**
     * Returning 0 declares that no file descriptors are among the contents.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeliItemListModel> {
            override fun createFromParcel(parcel: Parcel) = DeliItemListModel(parcel)

            // Returns an array of the requested size filled with nulls, for code that unparcels
            // arrays of this type.
            override fun newArray(size: Int) = arrayOfNulls<DeliItemListModel?>(size)
        }
    }
}
