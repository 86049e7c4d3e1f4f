/*
 * Shows the details screen for one deli item. It inflates a data-bound layout and reads the item
 * parcel from the intent extras under "DELI_ITEM_DATA". It then hooks up an ItemDetailsViewModel,
 * asks it to prepare the image and the sorted cut and weight values, and observes three LiveData
 * fields. Those fields fill the image view and show or hide two option rows. Close ends the
 * activity, and the basket button only relabels itself.
 */
package com.dravitro.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.dravitro.deliorder.models.DeliItemListModel
import com.dravitro.deliorder.viewmodel.ItemDetailsViewModel
import com.telrovan.mcscan.R
import com.telrovan.mcscan.databinding.ActivityItemDetailsBinding
import com.squareup.picasso.Picasso
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ItemDetailsActivity : Hilt_ItemDetailsActivity() {
    private var deliItem : DeliItemListModel? = null
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val itemDetailBinding = DataBindingUtil.setContentView<ActivityItemDetailsBinding>(this, R.layout.activity_item_details)

        val bundle = intent.extras
        if (bundle != null){
            deliItem = bundle.getParcelable<DeliItemListModel>("DELI_ITEM_DATA")!!
            Log.d("TAG", "onCreate: DELIITEM ==== "+deliItem)
        }
        // Setting the lifecycle owner lets the layout's binding expressions follow LiveData in
        // itemDetailViewModel.
        itemDetailBinding?.lifecycleOwner = this
        val viewModel: ItemDetailsViewModel by viewModels()
        itemDetailBinding?.itemDetailViewModel = viewModel

        // These calls run before the observers attach, but LiveData hands its latest value to a
        // new observer, so the results still reach the views.
        viewModel.setItemImage()
        viewModel.sortCutList()
        viewModel.sortWeightList()
        viewModel.itemImage.observe(this) {
            // A null or empty image value loads the default drawable rather than a URL.
            if (viewModel.itemImage.value != null && viewModel.itemImage.value.toString().isNotEmpty()){
                Picasso.get().load(viewModel.itemImage.value!!).placeholder(R.drawable.defaultimg).into(itemDetailBinding?.ivItemImage)
            }else{
                Picasso.get().load(R.drawable.defaultimg).into(itemDetailBinding?.ivItemImage)
            }
        }

        viewModel.cutListValue.observe(this){
            try {
                if (viewModel.cutListValue.value != null && viewModel.cutListValue.value.toString().isNotEmpty()){
                    itemDetailBinding?.clItemWeightTypeLayout?.visibility = View.VISIBLE
                    itemDetailBinding?.tvItemWeightTypeName?.text = viewModel.cutListValue.value
                }else{
                    // INVISIBLE hides the row but keeps its space in the layout, unlike GONE.
                    itemDetailBinding?.clItemWeightTypeLayout?.visibility = View.INVISIBLE
                }
            }catch (e:Exception){
                itemDetailBinding?.clItemWeightTypeLayout?.visibility = View.INVISIBLE
            }
        }
        viewModel.weightListValue.observe(this){
            try {
                if (viewModel.weightListValue.value != null && viewModel.weightListValue.value.toString().isNotEmpty()){
                    itemDetailBinding?.clItemWeightLayout?.visibility = View.VISIBLE
                    itemDetailBinding?.tvItemWeightName?.text = viewModel.weightListValue.value
                }else{
                    itemDetailBinding?.clItemWeightLayout?.visibility = View.INVISIBLE
                }
            }catch (e:Exception){
                itemDetailBinding?.clItemWeightLayout?.visibility = View.INVISIBLE
            }
        }

        itemDetailBinding?.ivClose?.setOnClickListener {
            finish()
        }
        itemDetailBinding?.btnAddToBasket?.setOnClickListener {
            // Only the label changes here; nothing else happens on tap.
            itemDetailBinding.btnAddToBasket.text = "Added!"
        }
    }
}
