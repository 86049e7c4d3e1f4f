/*
 * Parcelable cut option with a nullable id, name and order; DataClass sorts lists of it by order.
 */
package com.dravitro.deliorder.models

import android.os.Parcel
import android.os.Parcelable

data class DeliItemCutModel(
    val id: Int?,
    val name: String?,
    val order: Int?
) : Parcelable {

    /**
     * Fields are written as id, name, order, with a 0/1 presence flag before each Int; for
     * example, id 3, a null name and a null order write 1, 3, a null string, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }

        parcel.writeString(name)

        if (order == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(order)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliItemCutModel> {
        override fun createFromParcel(parcel: Parcel): DeliItemCutModel {
            return DeliItemCutModel(
                parcel.readInt().let {
                    if (it == 0) null else parcel.readInt()
                },
                parcel.readString(),
                parcel.readInt().let {
                    if (it == 0) null else parcel.readInt()
                }
            )
        }

        override fun newArray(size: Int): Array<DeliItemCutModel?> {
            return arrayOfNulls(size)
        }
    }
}
