/*
 * Concrete binding for the item-details screen. It maps the inflated view tree into typed fields,
 * pushes view-model strings into four text views, and routes four control clicks back to the view
 * model. Changes arrive through setItemDetailViewModel and through two observed LiveData values;
 * each sets a bit in mDirtyFlags and requests a rebind. executeBindings then takes and clears the
 * bits under the object's lock and refreshes only the views whose inputs changed. Clicks land in
 * _internalCallbackOnClick through four listener objects carrying ids 1–4, so the listeners never
 * need replacing when the view model changes.
 */
package com.telrovan.mcscan.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.telrovan.mcscan.BR;
import com.telrovan.mcscan.R;

/**
 * The generated callback interface lets each of the four OnClickListener instances call back into
 * _internalCallbackOnClick with its own id.
 */
public class ActivityItemDetailsBindingImpl extends ActivityItemDetailsBinding implements com.telrovan.mcscan.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the id of each view that has no binding expression to its slot in the bindings
        // array. This table fills slots 9 to 34. Slots 0 to 8 hold the root and the views whose
        // tags are cleared in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cl_header_layout, 9);
        sViewsWithIds.put(R.id.tv_header, 10);
        sViewsWithIds.put(R.id.iv_close, 11);
        sViewsWithIds.put(R.id.guideline3, 12);
        sViewsWithIds.put(R.id.cl_item_description_layout, 13);
        sViewsWithIds.put(R.id.iv_item_image, 14);
        sViewsWithIds.put(R.id.guideline6, 15);
        sViewsWithIds.put(R.id.guideline17, 16);
        sViewsWithIds.put(R.id.cl_item_weight_type_layout, 17);
        sViewsWithIds.put(R.id.view, 18);
        sViewsWithIds.put(R.id.cl_item_weight_layout, 19);
        sViewsWithIds.put(R.id.view2, 20);
        sViewsWithIds.put(R.id.tv_approx_price_label, 21);
        sViewsWithIds.put(R.id.tv_approx_price, 22);
        sViewsWithIds.put(R.id.btn_add_to_basket, 23);
        sViewsWithIds.put(R.id.guideline16, 24);
        sViewsWithIds.put(R.id.guideline18, 25);
        sViewsWithIds.put(R.id.guideline19, 26);
        sViewsWithIds.put(R.id.guideline, 27);
        sViewsWithIds.put(R.id.guideline4, 28);
        sViewsWithIds.put(R.id.guideline10, 29);
        sViewsWithIds.put(R.id.guideline11, 30);
        sViewsWithIds.put(R.id.guideline12, 31);
        sViewsWithIds.put(R.id.guideline13, 32);
        sViewsWithIds.put(R.id.guideline14, 33);
        sViewsWithIds.put(R.id.guideline15, 34);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback4;
    /**
     * There is one listener per clickable control, and each carries the id that
     * _internalCallbackOnClick switches on.
     */
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;

    public ActivityItemDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 35 is the bindings array size: slots 0 to 34 inclusive, matching the highest index in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private ActivityItemDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of locally observed fields: slot 0 for weightListValue and slot 1
        // for cutListValue, matching onFieldChange and the updateLiveDataRegistration calls. Each
        // cast pulls a view from its slot; for example, slot 23 is the add-to-basket button.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[23]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (androidx.constraintlayout.widget.Guideline) bindings[27]
            , (androidx.constraintlayout.widget.Guideline) bindings[29]
            , (androidx.constraintlayout.widget.Guideline) bindings[30]
            , (androidx.constraintlayout.widget.Guideline) bindings[31]
            , (androidx.constraintlayout.widget.Guideline) bindings[32]
            , (androidx.constraintlayout.widget.Guideline) bindings[33]
            , (androidx.constraintlayout.widget.Guideline) bindings[34]
            , (androidx.constraintlayout.widget.Guideline) bindings[24]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[25]
            , (androidx.constraintlayout.widget.Guideline) bindings[26]
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[28]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[20]
            );
        // The tags on these mapped views are reset to null once the views are stored in fields.
        this.ivItemWeightMinus.setTag(null);
        this.ivItemWeightPlus.setTag(null);
        this.ivItemWeightTypeMinus.setTag(null);
        this.ivItemWeightTypePlus.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvItemName.setTag(null);
        this.tvItemPrice.setTag(null);
        this.tvItemWeightName.setTag(null);
        this.tvItemWeightTypeName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.telrovan.mcscan.generated.callback.OnClickListener(this, 4);
        // These ids fix the click routing. Ids 1 and 2 go to the weight-type minus and plus
        // buttons, and ids 3 and 4 go to the weight minus and plus controls, as wired in
        // executeBindings.
        mCallback2 = new com.telrovan.mcscan.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.telrovan.mcscan.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.telrovan.mcscan.generated.callback.OnClickListener(this, 1);
        // Sets the full-refresh bit so the first binding pass fills every text view and attaches
        // the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x8 is part of every mask in executeBindings, so it
                // alone forces every view to refresh, and any narrower pending bits add nothing.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than itemDetailViewModel, so the caller can tell the
        // variable is not on this layout. A null value with the right id is still accepted.
        boolean variableSet = true;
        if (BR.itemDetailViewModel == variableId) {
            setItemDetailViewModel((com.dravitro.deliorder.viewmodel.ItemDetailsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemDetailViewModel(@Nullable com.dravitro.deliorder.viewmodel.ItemDetailsViewModel ItemDetailViewModel) {
        // The field is written before the bit is set. executeBindings reads the field after taking
        // the bits, so a rebind triggered by this call sees the new model.
        this.mItemDetailViewModel = ItemDetailViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Notifies observers of this binding's own itemDetailViewModel property, then schedules
        // the pass that bit 0x4 drives.
        notifyPropertyChanged(BR.itemDetailViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 is weightListValue and 1
        // is cutListValue. Any other slot is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeItemDetailViewModelWeightListValue((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeItemDetailViewModelCutListValue((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemDetailViewModelWeightListValue(androidx.lifecycle.LiveData<java.lang.String> ItemDetailViewModelWeightListValue, int fieldId) {
        switch (fieldId) {
            // Only BR._all (0) sets the bit, and returning true reports the change as relevant so
            // the base class schedules a rebind. Any other fieldId returns false and leaves the
            // flags untouched.
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeItemDetailViewModelCutListValue(androidx.lifecycle.LiveData<java.lang.String> ItemDetailViewModelCutListValue, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock. Changes that arrive while views are being
        // updated set fresh bits and cause another pass, so they are not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemDetailViewModelWeightListValueGetValue = null;
        java.lang.String itemDetailViewModelItemPriceItemDetailViewModelItemName = null;
        java.lang.String itemDetailViewModelItemName = null;
        java.lang.String itemDetailViewModelCutListValueGetValue = null;
        // Reads the view model once into a local, so every expression below uses the same instance
        // even if the setter runs meanwhile.
        com.dravitro.deliorder.viewmodel.ItemDetailsViewModel itemDetailViewModel = mItemDetailViewModel;
        androidx.lifecycle.LiveData<java.lang.String> itemDetailViewModelWeightListValue = null;
        androidx.lifecycle.LiveData<java.lang.String> itemDetailViewModelCutListValue = null;

        // Each mask combines the bits an expression depends on. 0xd is the weight LiveData, view
        // model or full refresh; 0xc is view model or full refresh; 0xe is the cut LiveData, view
        // model or full refresh. For example, a change to cutListValue alone gives 0x2. That
        // matches 0xe but neither 0xd nor 0xc, so only tvItemWeightTypeName is rewritten.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                    if (itemDetailViewModel != null) {
                        // read itemDetailViewModel.weightListValue
                        itemDetailViewModelWeightListValue = itemDetailViewModel.getWeightListValue();
                    }
                    // Runs even when the LiveData is null, so slot 0 follows the current view
                    // model's LiveData. A replaced model's old LiveData then stops setting bit
                    // 0x1.
                    updateLiveDataRegistration(0, itemDetailViewModelWeightListValue);


                    // A null LiveData or a null value leaves the string null, which clears the
                    // text view.
                    if (itemDetailViewModelWeightListValue != null) {
                        // read itemDetailViewModel.weightListValue.getValue()
                        itemDetailViewModelWeightListValueGetValue = itemDetailViewModelWeightListValue.getValue();
                    }
            }

                if ((dirtyFlags & 0xcL) != 0) {


                    // The name and price strings are not observed, so they refresh only on bit 0x4
                    // or 0x8, that is, a new view model or a full refresh.
                    if (itemDetailViewModel != null) {
                        // read itemDetailViewModel.setItemPrice()
                        itemDetailViewModelItemPriceItemDetailViewModelItemName = itemDetailViewModel.setItemPrice();
                        // read itemDetailViewModel.setItemName()
                        itemDetailViewModelItemName = itemDetailViewModel.setItemName();
                    }
                }
            if ((dirtyFlags & 0xeL) != 0) {


                    if (itemDetailViewModel != null) {
                        // read itemDetailViewModel.cutListValue
                        itemDetailViewModelCutListValue = itemDetailViewModel.getCutListValue();
                    }
                    // Uses the same registration pattern as slot 0, here for the cut list value
                    // and bit 0x2.
                    updateLiveDataRegistration(1, itemDetailViewModelCutListValue);


                    if (itemDetailViewModelCutListValue != null) {
                        // read itemDetailViewModel.cutListValue.getValue()
                        itemDetailViewModelCutListValueGetValue = itemDetailViewModelCutListValue.getValue();
                    }
            }
        }
        // Listeners are attached only on a full refresh. They read the view model at click time,
        // so a new view model needs no reattachment.
        if ((dirtyFlags & 0x8L) != 0) {

            this.ivItemWeightMinus.setOnClickListener(mCallback3);
            this.ivItemWeightPlus.setOnClickListener(mCallback4);
            this.ivItemWeightTypeMinus.setOnClickListener(mCallback1);
            this.ivItemWeightTypePlus.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // When the view model is null, both values stay null and both text views are cleared.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvItemName, itemDetailViewModelItemName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvItemPrice, itemDetailViewModelItemPriceItemDetailViewModelItemName);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvItemWeightName, itemDetailViewModelWeightListValueGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvItemWeightTypeName, itemDetailViewModelCutListValueGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each listener in the constructor; any id outside 1–4 does
        // nothing.
        switch(sourceId) {
            // Id 1 belongs to the weight-type minus button.
            case 1: {
                // localize variables for thread safety
                // itemDetailViewModel
                com.dravitro.deliorder.viewmodel.ItemDetailsViewModel itemDetailViewModel = mItemDetailViewModel;
                // itemDetailViewModel != null
                boolean itemDetailViewModelJavaLangObjectNull = false;



                // With no view model set, the click is dropped.
                itemDetailViewModelJavaLangObjectNull = (itemDetailViewModel) != (null);
                if (itemDetailViewModelJavaLangObjectNull) {

                    itemDetailViewModel.onClickMinusCut();
                }
                break;
            }
            // Id 2 belongs to the weight-type plus button.
            case 2: {
                // localize variables for thread safety
                // itemDetailViewModel
                com.dravitro.deliorder.viewmodel.ItemDetailsViewModel itemDetailViewModel = mItemDetailViewModel;
                // itemDetailViewModel != null
                boolean itemDetailViewModelJavaLangObjectNull = false;



                itemDetailViewModelJavaLangObjectNull = (itemDetailViewModel) != (null);
                if (itemDetailViewModelJavaLangObjectNull) {

                    itemDetailViewModel.onClickPlusCut();
                }
                break;
            }
            // Id 3 belongs to the weight minus control.
            case 3: {
                // localize variables for thread safety
                // itemDetailViewModel
                com.dravitro.deliorder.viewmodel.ItemDetailsViewModel itemDetailViewModel = mItemDetailViewModel;
                // itemDetailViewModel != null
                boolean itemDetailViewModelJavaLangObjectNull = false;



                itemDetailViewModelJavaLangObjectNull = (itemDetailViewModel) != (null);
                if (itemDetailViewModelJavaLangObjectNull) {

                    itemDetailViewModel.onClickMinusWeight();
                }
                break;
            }
            // Id 4 belongs to the weight plus control.
            case 4: {
                // localize variables for thread safety
                // itemDetailViewModel
                com.dravitro.deliorder.viewmodel.ItemDetailsViewModel itemDetailViewModel = mItemDetailViewModel;
                // itemDetailViewModel != null
                boolean itemDetailViewModelJavaLangObjectNull = false;



                itemDetailViewModelJavaLangObjectNull = (itemDetailViewModel) != (null);
                if (itemDetailViewModelJavaLangObjectNull) {

                    itemDetailViewModel.onClickPlusWeight();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemDetailViewModel.weightListValue
        flag 1 (0x2L): itemDetailViewModel.cutListValue
        flag 2 (0x4L): itemDetailViewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
