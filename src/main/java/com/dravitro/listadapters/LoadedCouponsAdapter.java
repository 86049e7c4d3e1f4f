/*
 * Shows a RecyclerView list of loaded Offer coupons in loaded_coupons_row rows with title, name,
 * expiry, thumbnail and an optional banner. Tapping either the details area or the thumbnail opens
 * a shared CouponDetails window for that offer with its load button disabled. Unlike the
 * exclusive-savings list, taps stay inside this adapter and go to CouponDetails rather than to a
 * listener interface.
 */
package com.dravitro.listadapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.coupons.CouponDetails;
import com.dravitro.coupons.CouponsUtility;
import com.dravitro.models.Offer;
import com.dravitro.objects.ExclusiveSavingsHolder;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LoadedCouponsAdapter extends RecyclerView.Adapter<ExclusiveSavingsHolder> {

    private static final String TAG = "LoadedCouponsAdapter";

    private List<Offer> listItems;

    private Context mContext;

    /**
     * A single CouponDetails instance is reused for every tap, and each tap refills it with the
     * tapped offer.
     */
    private CouponDetails couponDetails;


    public LoadedCouponsAdapter(Context context, List<Offer> listItems, CouponDetails couponDetails) {
        this.listItems = listItems;
        this.mContext = context;
        this.couponDetails = couponDetails;


    }

    @Override
    public ExclusiveSavingsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loaded_coupons_row,
                null);
        return new ExclusiveSavingsHolder(view);
    }

    @Override
    public void onBindViewHolder(ExclusiveSavingsHolder holder, int position) {

        // Entries must be non-null here, since the offer is used directly with no check.
        final Offer offer = listItems.get(holder.getAdapterPosition());

        // The row background is reset to transparent on every bind, so a reused row keeps no
        // colour set on it earlier.
        holder.getRowLin1().setBackgroundColor(Color.TRANSPARENT);

        holder.getOfferPrice().setText(offer.getTitle());
        holder.getOfferTitle().setText(offer.getName());
        holder.getOfferDesc().setText("Exp. " + Utility.formatDateForCoupons(offer.getExpirationDate()));
        Picasso.get().load(CouponsUtility.processImageUrl(offer.getUrl(), mContext)).placeholder(R.drawable.defaultimg).into(holder.getOfferThumb());

        Logger.logInfo(TAG, "LOADED couponId: " + offer.getId());

        // Same banner rule as the exclusive-savings list: a non-null source alone decides, and the
        // category is tried only when the source is null.
        if (offer.getCouponSource() != null) {
            if (CouponsUtility.getImageDrawableForBanners(offer.getCouponSource(), mContext) != null) {
                holder.getBanners().setImageDrawable(CouponsUtility.getImageDrawableForBanners(offer.getCouponSource(), mContext));
                Logger.logInfo("TAG", "setting image to Quotient coupon ");
                holder.getBanners().setVisibility(View.VISIBLE);
            } else {
                holder.getBanners().setVisibility(View.GONE);
            }
        } else if (offer.getCouponCategory() != null && CouponsUtility.getImageDrawableForBanners(offer.getCouponCategory(), mContext) != null) {
            holder.getBanners().setImageDrawable(CouponsUtility.getImageDrawableForBanners(offer.getCouponCategory(), mContext));
            holder.getBanners().setVisibility(View.VISIBLE);
        } else {
            holder.getBanners().setVisibility(View.GONE);
        }

        // Both tap targets store the same adapter position, which loadedCouponClick parses back to
        // find the offer.
        holder.getDetailsRel().setTag(holder.getAdapterPosition());
        holder.getOfferThumb().setTag(holder.getAdapterPosition());

        holder.getDetailsRel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadedCouponClick(view);
            }
        });
        holder.getOfferThumb().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadedCouponClick(view);
            }
        });
    }

    /**
     * Shows the details window, then disables its load button and fills it with the offer found
     * from the position parsed out of the view's tag.
     */
    private void loadedCouponClick(View view) {
        int position = Integer.parseInt(view.getTag().toString());
        Offer offer = listItems.get(position);
        Utility.showCouponDetailsWindow(couponDetails, mContext);
        couponDetails.disableLoadButton();
        couponDetails.setData(offer);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (listItems != null ? listItems.size() : 0);
    }
}
