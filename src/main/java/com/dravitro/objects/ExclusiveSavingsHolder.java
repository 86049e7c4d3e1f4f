/*
 * RecyclerView row holder for an offer entry. Its constructor looks up the row's views by id once,
 * and the getters let an adapter reach them on each bind without repeating findViewById. The
 * setters only swap the stored references and never change the inflated row itself.
 */
package com.dravitro.objects;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.customViews.CustomTextView;
import com.telrovan.mcscan.R;

public class ExclusiveSavingsHolder extends RecyclerView.ViewHolder {

    /**
     * Each field is filled once, in the constructor, from the item view passed to the holder.
     */
    private ImageView offerThumb;
    private CustomTextView offerTitle;
    private CustomTextView offerPrice;
    private CustomTextView offerDesc;
    private ImageView btnLoadCard;
    private RelativeLayout detailsRel;
    private LinearLayout rowLin1;
    private ImageView banners;

    public ImageView getBanners() {
        return banners;
    }

    /**
     * Replaces only the reference held here. The view already inside itemView is neither removed
     * nor replaced.
     */
    public void setBanners(ImageView banners) {
        this.banners = banners;
    }

    /**
     * Each lookup searches itemView by id. A field stays null if the inflated layout lacks that
     * id, and a type mismatch throws a ClassCastException here rather than at bind time.
     */
    public ExclusiveSavingsHolder(View itemView) {
        super(itemView);
        offerThumb = (ImageView) itemView.findViewById(R.id.offer_thumb);
        offerTitle = (CustomTextView) itemView.findViewById(R.id.offer_title);
        offerPrice = (CustomTextView) itemView.findViewById(R.id.offer_price);
        offerDesc = (CustomTextView) itemView.findViewById(R.id.offer_desc);
        btnLoadCard = (ImageView) itemView.findViewById(R.id.offer_load_to_card);
        detailsRel = (RelativeLayout) itemView.findViewById(R.id.details_rel);
        rowLin1 = (LinearLayout) itemView.findViewById(R.id.coupons_row_lin1);
        // Uses the generic findViewById, so no explicit cast is needed, unlike the other lookups.
        banners = itemView.findViewById(R.id.banners);
    }

    public LinearLayout getRowLin1() {
        return rowLin1;
    }

    public void setRowLin1(LinearLayout rowLin1) {
        this.rowLin1 = rowLin1;
    }

    public ImageView getOfferThumb() {
        return offerThumb;
    }

    public void setOfferThumb(ImageView offerThumb) {
        this.offerThumb = offerThumb;
    }

    public CustomTextView getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(CustomTextView offerTitle) {
        this.offerTitle = offerTitle;
    }

    public CustomTextView getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(CustomTextView offerPrice) {
        this.offerPrice = offerPrice;
    }

    public CustomTextView getOfferDesc() {
        return offerDesc;
    }

    public void setOfferDesc(CustomTextView offerDesc) {
        this.offerDesc = offerDesc;
    }

    public ImageView getBtnLoadCard() {
        return btnLoadCard;
    }

    public void setBtnLoadCard(ImageView btnLoadCard) {
        this.btnLoadCard = btnLoadCard;
    }

    public RelativeLayout getDetailsRel() {
        return detailsRel;
    }

    public void setDetailsRel(RelativeLayout detailsRel) {
        this.detailsRel = detailsRel;
    }
}
