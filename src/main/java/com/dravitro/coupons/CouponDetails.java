/*
 * Shows one coupon offer in a scrollable detail panel. initializeLayout inflates the layout and
 * wires the close and load buttons. setData then fills the title, name, description with expiry,
 * legal text and a Picasso thumbnail, and keeps the offer so a load-to-card tap can hand it to the
 * CouponClickListener. Neither constructor calls initializeLayout, so it must run before setData
 * or the button methods, which use the views it finds.
 */
package com.dravitro.coupons;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.customViews.CustomTextView;
import com.dravitro.interfaces.CouponClickListener;
import com.dravitro.models.Offer;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;
import com.squareup.picasso.Picasso;

/**
 * class handles the coupon details information
 */

public class CouponDetails extends LinearLayout implements View.OnClickListener {

    CustomTextView tvAgreement;
    CustomTextView tvDesc;
    CustomTextView tvName;
    /**
     * Holds the offer's title, set in setData, not a price.
     */
    CustomTextView tvPrice;
    ImageView imgThumbnail;
    ImageView imgClose;
    Button btnLoadToCard;
    CouponClickListener couponClickListener;
    /**
     * Last non-null offer given to setData; it stays null until then, which keeps the load click
     * from firing.
     */
    Offer offer;
    Context context;
    private ScrollView scrollViewDetails;

    public CouponDetails(Context context, CouponClickListener couponClickListener) {
        super(context);
        this.context = context;
        this.couponClickListener = couponClickListener;
        Logger.logInfo("TAG", "Coupons details constructor called...");
    }

    /**
     * Leaves the click listener null, so load-to-card taps do nothing in panels built this way.
     */
    public CouponDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Marks the offer as loaded: the button stops taking taps and shows the loaded message, grey
     * for the first two Utility checks and green otherwise.
     */
    public void disableLoadButton() {
        btnLoadToCard.setEnabled(false);
        btnLoadToCard.setText(getResources().getString(R.string.coupons_loaded_message));

        if (Utility.isGHorMRorGC()) {
            btnLoadToCard.setBackgroundDrawable(getResources().getDrawable(R.drawable.load_to_card_btn_greybg));
            btnLoadToCard.setTextColor(getResources().getColor(R.color.scanit_black));
        } else if (Utility.isSS()) {
            btnLoadToCard.setBackgroundDrawable(getResources().getDrawable(R.drawable.load_to_card_btn_greybg));
            btnLoadToCard.setTextColor(getResources().getColor(R.color.scanit_white));
        } else {
            btnLoadToCard.setBackgroundDrawable(getResources().getDrawable(R.drawable.load_to_card_btn_greenbg));
            btnLoadToCard.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Makes the button loadable again with white text; the background is red unless Utility.isGL()
     * is true, then purple.
     */
    public void enableLoadButton() {
        btnLoadToCard.setEnabled(true);
        btnLoadToCard.setText(getResources().getString(R.string.coupons_loadtocard_message));
        btnLoadToCard.setTextColor(getResources().getColor(R.color.scanit_white));
        if (!Utility.isGL()) {
            btnLoadToCard.setBackgroundDrawable(getResources().getDrawable(R.drawable.load_to_card_red_bg));
        } else {
            btnLoadToCard.setBackgroundDrawable(getResources().getDrawable(R.drawable.load_to_card_purple_bg));
        }
    }

    public void initializeLayout() {
        // context must be an Activity for this cast; inflating with this as root attaches the
        // layout's views to this panel.
        View rootView = ((Activity) context).getLayoutInflater().inflate(
                R.layout.coupon_item_details, this);
        tvPrice = (CustomTextView) rootView.findViewById(R.id.c_detail_price);
        tvName = (CustomTextView) rootView.findViewById(R.id.c_detail_name);
        tvDesc = (CustomTextView) rootView.findViewById(R.id.c_detail_desc);
        tvAgreement = (CustomTextView) rootView.findViewById(R.id.c_detail_agreement);
        btnLoadToCard = (Button) rootView.findViewById(R.id.btn_load_to_card);
        imgThumbnail = (ImageView) rootView.findViewById(R.id.coupon_thumb_image);
        imgClose = (ImageView) rootView.findViewById(R.id.coupon_details_close);
        scrollViewDetails = (ScrollView) rootView.findViewById(R.id.scrollViewDetails);

        imgClose.setOnClickListener(this);
        btnLoadToCard.setOnClickListener(this);

    }

    public void setData(Offer o) {
        //we need to scroll the detail screen to top so the user see the details
        scrollToTop();
        // Clearing the old bitmap keeps the previous offer's image from showing while the new one
        // loads.
        imgThumbnail.setImageBitmap(null);
        // A null offer only resets scroll and image; the texts and the stored offer stay as they
        // were.
        if (o != null) {
            offer = o;
            tvPrice.setText(o.getTitle());
            tvName.setText(o.getName());
            tvDesc.setText(o.getDescription() + "\n\nExp: " + Utility.formatDateForCoupons(o.getExpirationDate()));
            setLegalText(o);

            // processImageUrl keeps a URL that contains a dot and otherwise builds one from the
            // name, so "spring sale" ends in "spring%20sale.jpg"; the placeholder shows until the
            // 100x100 image arrives.
            Picasso.get()
                    .load(CouponsUtility.processImageUrl(o.getUrl(), context))
                    .resize(100, 100)
                    .placeholder(R.drawable.defaultimg)
                    .into(imgThumbnail);
            Utility.tagEvent("coupons", "coupon_actions", "coupon_details_view");
        }
    }

    public void setLegalText(Offer o) {
        boolean showTagLine = false;
        // Null, empty or whitespace-only legal text, such as "  ", hides the agreement view; the
        // text is set either way.
        if (o.getLegalText() != null && !o.getLegalText().trim().isEmpty()) {
            showTagLine = true;
        }
        tvAgreement.setText(o.getLegalText());
        tvAgreement.setVisibility(showTagLine ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_load_to_card:
                if (null != couponClickListener && offer != null) {
                    couponClickListener.onLoadToCardClick(offer);
                }
                break;
            case R.id.coupon_details_close:
                // Resetting scroll before hiding means the panel opens at the top next time.
                scrollToTop();
                setVisibility(View.GONE);
                AXAAnalytics.logEvent("coupons", "coupon_details_close", null);
                break;
        }
    }

    /**
     * this method helps to scroll the inner coupon detail to top so that the user can read text
     */
    private void scrollToTop() {
        // Null until initializeLayout has run, so calls before then do nothing.
        if (scrollViewDetails == null) {
            return;
        }
        scrollViewDetails.smoothScrollTo(0, 0);
        // smoothScrollTo animates toward the top, and fullScroll also jumps there and moves focus
        // to the top.
        scrollViewDetails.fullScroll(View.FOCUS_UP);
    }
}
