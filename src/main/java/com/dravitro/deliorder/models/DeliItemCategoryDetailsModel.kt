/*
 * Parcelable holder for a nullable category id and subcategory id, packed so that a null value
 * survives being passed between Android components.
 */
package com.dravitro.deliorder.models

import android.os.Parcel
import android.os.Parcelable

data class DeliItemCategoryDetailsModel(
    private val categoryId: Int?,
    private val subCategoryId: Int?
) : Parcelable {

    /**
     * Each nullable Int is written as a presence flag of 0 or 1, followed by the value only when
     * it is present; for example, categoryId null and subCategoryId 7 write 0, 1, 7.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (categoryId == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(categoryId)
        }

        if (subCategoryId == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(subCategoryId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliItemCategoryDetailsModel> {
        override fun createFromParcel(parcel: Parcel): DeliItemCategoryDetailsModel {
            return DeliItemCategoryDetailsModel(
                parcel.readInt().let {
                    if (it == 0) null else parcel.readInt()
                },
                parcel.readInt().let {
                    if (it == 0) null else parcel.readInt()
                }
            )
        }

        override fun newArray(size: Int): Array<DeliItemCategoryDetailsModel?> {
            return arrayOfNulls(size)
        }
    }
}
