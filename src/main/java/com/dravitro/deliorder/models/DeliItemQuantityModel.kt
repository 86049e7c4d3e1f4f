/*
 * Parcelable holder of an id, description and display order, all private to it.
 */
package com.dravitro.deliorder.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeliItemQuantityModel(
    private val id: Int?,
    private val description: Int?,
    private val displayOrder: Int?

) : Parcelable
