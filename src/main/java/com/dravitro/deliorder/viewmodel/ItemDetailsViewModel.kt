/*
 * Holds the item details screen state for the deli item saved under "DELI_ITEM_DATA". Name, price
 * and image come straight from DataClass helpers. Cut and weight choices are lists that DataClass
 * sorts, which the user then steps through one entry at a time. Each sort call must run before its
 * plus and minus handlers; until then, or if sorting failed, those handlers publish an empty
 * string. Views observe the exposed LiveData for the current cut name and weight description.
 */
package com.dravitro.deliorder.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.dravitro.deliorder.intent.DataClass
import com.dravitro.deliorder.models.DeliItemCutModel
import com.dravitro.deliorder.models.DeliItemListModel
import com.dravitro.deliorder.models.DeliItemWeightModel

import javax.inject.Inject

class ItemDetailsViewModel @Inject constructor(savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Null if the saved state has no entry for the key; the list reads below then give null
     * through their safe calls.
     */
    private val deliItemListModel = savedStateHandle.get<DeliItemListModel>("DELI_ITEM_DATA")
    private val dataClass = DataClass()
    private val _itemImage = MutableLiveData<String>()
    private val _cutListValue = MutableLiveData<String>()
    private val _weightListValue = MutableLiveData<String>()

    /**
     * Index into cutList, kept within 0 to size minus one because the handlers only step when a
     * neighbour exists.
     */
    private var cutIndex = 0
    private var cutList: List<DeliItemCutModel>? = null
    private var weightIndex = 0
    private var weightList: List<DeliItemWeightModel>? = null

    val itemImage: LiveData<String> get() = _itemImage
    val cutListValue: LiveData<String> get() = _cutListValue
    val weightListValue: LiveData<String> get() = _weightListValue

    fun setItemName() = dataClass.setItemName(deliItemListModel, 3)

    /**
     * Only the first component of the helper's result is returned.
     */
    fun setItemPrice() = dataClass.setItemPrice(deliItemListModel, 3).first

    fun setItemImage() {
        _itemImage.value = dataClass.setItemImage(deliItemListModel, 3)
    }

    fun sortCutList() {
        try {
            cutList = dataClass.sortCutArrayList(deliItemListModel?.cutList)
            // An empty sorted list makes get(0) throw, so the catch clears cutList and shows an
            // empty string.
            _cutListValue.value = cutList?.get(0)?.name
        } catch (e: Exception) {
            cutList = null
            _cutListValue.value = ""
        }
    }

    fun sortWeightList() {
        try {
            weightList = dataClass.sortWeightArrayList(deliItemListModel?.weightList)
            _weightListValue.value = weightList?.get(0)?.description
        } catch (e: Exception) {
            weightList = null
            _weightListValue.value = ""
        }
    }

    fun onClickPlusCut() {
        try {
            if (!cutList.isNullOrEmpty()) {
                // Steps only while below the last entry: with three cuts at index 2, a further
                // press changes nothing.
                if (cutIndex < cutList!!.size - 1) {
                    cutIndex++
                    _cutListValue.value = cutList!![cutIndex].name
                }
            } else
                _cutListValue.value = ""
        } catch (e: Exception) {
            _cutListValue.value = ""
        }
    }

    fun onClickMinusCut() {
        try {
            if (!cutList.isNullOrEmpty()) {
                if (cutIndex > 0) {
                    cutIndex--
                    _cutListValue.value = cutList!![cutIndex].name
                }
            } else
                _cutListValue.value = ""
        } catch (e: Exception) {
            _cutListValue.value = ""
        }
    }

    fun onClickPlusWeight() {
        try {
            if (!weightList.isNullOrEmpty()) {
                // Same bounds as the cut handlers, applied to weightIndex and weightList.
                if (weightIndex < weightList!!.size - 1) {
                    weightIndex++
                    _weightListValue.value = weightList!![weightIndex].description
                }
            } else
                _weightListValue.value = ""
        } catch (e: Exception) {
            _weightListValue.value = ""
        }
    }

    fun onClickMinusWeight() {
        try {
            if (!weightList.isNullOrEmpty()) {
                if (weightIndex > 0) {
                    weightIndex--
                    _weightListValue.value = weightList!![weightIndex].description
                }
            } else
                _weightListValue.value = ""
        } catch (e: Exception) {
            _weightListValue.value = ""
        }
    }
}
