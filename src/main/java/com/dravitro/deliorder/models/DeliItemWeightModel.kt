/*
 * Parcelable weight option with id, numeric value, description text and display order, all
 * nullable.
 */
package com.dravitro.deliorder.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeliItemWeightModel(
    val id: Int?,
    val value: Float?,
    val description: String?,
    val displayOrder: Int?

) : Parcelable
