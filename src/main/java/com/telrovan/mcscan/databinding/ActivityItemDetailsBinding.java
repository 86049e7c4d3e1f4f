/*
 * Declares typed handles for every view in the item-details layout, the view-model variable, and
 * static factories that inflate or bind that layout. A subclass locates each view and passes it to
 * the constructor, which stores it in a final field. Reading the view model is shared here, while
 * setting it is left abstract. Every factory funnels into ViewDataBinding.inflateInternal or bind
 * with the activity_item_details layout id, using DataBindingUtil's default component unless one
 * is passed in.
 */
package com.telrovan.mcscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dravitro.deliorder.viewmodel.ItemDetailsViewModel;
import com.telrovan.mcscan.R;

public abstract class ActivityItemDetailsBinding extends ViewDataBinding {
  /**
   * The binding attaches no listener to this button and writes nothing to it.
   */
  @NonNull
  public final Button btnAddToBasket;

  @NonNull
  public final ConstraintLayout clHeaderLayout;

  @NonNull
  public final ConstraintLayout clItemDescriptionLayout;

  @NonNull
  public final ConstraintLayout clItemWeightLayout;

  @NonNull
  public final ConstraintLayout clItemWeightTypeLayout;

  /**
   * Guideline fields are layout anchors only; the binding never reads or writes them.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline10;

  @NonNull
  public final Guideline guideline11;

  @NonNull
  public final Guideline guideline12;

  @NonNull
  public final Guideline guideline13;

  @NonNull
  public final Guideline guideline14;

  @NonNull
  public final Guideline guideline15;

  @NonNull
  public final Guideline guideline16;

  @NonNull
  public final Guideline guideline17;

  @NonNull
  public final Guideline guideline18;

  @NonNull
  public final Guideline guideline19;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Guideline guideline6;

  /**
   * The close icon gets no listener from the binding.
   */
  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivItemImage;

  /**
   * The weight minus and plus controls are text views, while the weight-type minus and plus below
   * are buttons. All four receive click listeners in the subclass's executeBindings.
   */
  @NonNull
  public final AppCompatTextView ivItemWeightMinus;

  @NonNull
  public final AppCompatTextView ivItemWeightPlus;

  @NonNull
  public final Button ivItemWeightTypeMinus;

  @NonNull
  public final Button ivItemWeightTypePlus;

  /**
   * The binding never sets the text of the approximate-price views.
   */
  @NonNull
  public final TextView tvApproxPrice;

  @NonNull
  public final TextView tvApproxPriceLabel;

  @NonNull
  public final AppCompatTextView tvHeader;

  /**
   * tvItemName, tvItemPrice, tvItemWeightName and tvItemWeightTypeName are the only views the
   * binding fills from the view model.
   */
  @NonNull
  public final AppCompatTextView tvItemName;

  @NonNull
  public final AppCompatTextView tvItemPrice;

  @NonNull
  public final AppCompatTextView tvItemWeightName;

  @NonNull
  public final AppCompatTextView tvItemWeightTypeName;

  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  @Bindable
  protected ItemDetailsViewModel mItemDetailViewModel;

  protected ActivityItemDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAddToBasket, ConstraintLayout clHeaderLayout,
      ConstraintLayout clItemDescriptionLayout, ConstraintLayout clItemWeightLayout,
      ConstraintLayout clItemWeightTypeLayout, Guideline guideline, Guideline guideline10,
      Guideline guideline11, Guideline guideline12, Guideline guideline13, Guideline guideline14,
      Guideline guideline15, Guideline guideline16, Guideline guideline17, Guideline guideline18,
      Guideline guideline19, Guideline guideline3, Guideline guideline4, Guideline guideline6,
      AppCompatImageView ivClose, AppCompatImageView ivItemImage, AppCompatTextView ivItemWeightMinus,
      AppCompatTextView ivItemWeightPlus, Button ivItemWeightTypeMinus, Button ivItemWeightTypePlus,
      TextView tvApproxPrice, TextView tvApproxPriceLabel, AppCompatTextView tvHeader,
      AppCompatTextView tvItemName, AppCompatTextView tvItemPrice, AppCompatTextView tvItemWeightName,
      AppCompatTextView tvItemWeightTypeName, View view, View view2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddToBasket = btnAddToBasket;
    this.clHeaderLayout = clHeaderLayout;
    this.clItemDescriptionLayout = clItemDescriptionLayout;
    this.clItemWeightLayout = clItemWeightLayout;
    this.clItemWeightTypeLayout = clItemWeightTypeLayout;
    this.guideline = guideline;
    this.guideline10 = guideline10;
    this.guideline11 = guideline11;
    this.guideline12 = guideline12;
    this.guideline13 = guideline13;
    this.guideline14 = guideline14;
    this.guideline15 = guideline15;
    this.guideline16 = guideline16;
    this.guideline17 = guideline17;
    this.guideline18 = guideline18;
    this.guideline19 = guideline19;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.guideline6 = guideline6;
    this.ivClose = ivClose;
    this.ivItemImage = ivItemImage;
    this.ivItemWeightMinus = ivItemWeightMinus;
    this.ivItemWeightPlus = ivItemWeightPlus;
    this.ivItemWeightTypeMinus = ivItemWeightTypeMinus;
    this.ivItemWeightTypePlus = ivItemWeightTypePlus;
    this.tvApproxPrice = tvApproxPrice;
    this.tvApproxPriceLabel = tvApproxPriceLabel;
    this.tvHeader = tvHeader;
    this.tvItemName = tvItemName;
    this.tvItemPrice = tvItemPrice;
    this.tvItemWeightName = tvItemWeightName;
    this.tvItemWeightTypeName = tvItemWeightTypeName;
    this.view = view;
    this.view2 = view2;
  }

  /**
   * The implementation stores the model, marks its dirty bit and schedules a rebind. Passing null
   * clears all four bound text views on the next pass.
   */
  public abstract void setItemDetailViewModel(@Nullable ItemDetailsViewModel itemDetailViewModel);

  @Nullable
  public ItemDetailsViewModel getItemDetailViewModel() {
    return mItemDetailViewModel;
  }

  @NonNull
  public static ActivityItemDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityItemDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_item_details under root, attaching only when attachToRoot
    // is true, and returns the binding created for the inflated root.
    return ViewDataBinding.<ActivityItemDetailsBinding>inflateInternal(inflater, R.layout.activity_item_details, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityItemDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityItemDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityItemDetailsBinding>inflateInternal(inflater, R.layout.activity_item_details, null, false, component);
  }

  /**
   * Wraps an already-inflated view of this layout. The view must carry the layout's tag; otherwise
   * the mapper's getDataBinder throws.
   */
  public static ActivityItemDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityItemDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the mapper returning this layout's binding for activity_item_details.
    return (ActivityItemDetailsBinding)bind(component, view, R.layout.activity_item_details);
  }
}
