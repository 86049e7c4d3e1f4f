/*
 * Shows a RecyclerView list of Offer coupons in exclusive_savings_row rows, each with title, name,
 * formatted expiry, thumbnail and an optional banner taken from the coupon's source or category.
 * Taps go back through a CouponClickListener: the load-to-card button calls onLoadToCardClick, and
 * the details area calls onCouponListClick. Both click handlers find their offer from a position
 * stored in the tapped view's tag at bind time.
 */
package com.dravitro.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.coupons.CouponsUtility;
import com.dravitro.interfaces.CouponClickListener;
import com.dravitro.models.Offer;
import com.dravitro.objects.ExclusiveSavingsHolder;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CouponsExclSavingsAdapter extends RecyclerView.Adapter<ExclusiveSavingsHolder> {

    private static final String TAG = "CouponsExclSavingsAdapter";

    private List<Offer> listItems;

    private Context mContext;

    /**
     * Receives both kinds of tap; both click handlers call it directly.
     */
    private CouponClickListener couponClickListener;

    public CouponsExclSavingsAdapter(Context context, List<Offer> listItems, CouponClickListener couponClickListener) {
        this.listItems = listItems;
        this.mContext = context;
        this.couponClickListener = couponClickListener;
    }


    @Override
    public ExclusiveSavingsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exclusive_savings_row,
                null);
        return new ExclusiveSavingsHolder(view);
    }


    @Override
    public void onBindViewHolder(ExclusiveSavingsHolder holder, int position) {


        // The holder's current adapter position is used rather than the position parameter, and
        // the same value is stored in the tags below.
        final Offer offer = listItems.get(holder.getAdapterPosition());

        if (offer != null) {

            holder.getOfferPrice().setText(offer.getTitle());
            holder.getOfferTitle().setText(offer.getName());
            // The expiry text is "Exp. " followed by the date as Utility.formatDateForCoupons
            // formats it.
            holder.getOfferDesc().setText("Exp. " + Utility.formatDateForCoupons(offer.getExpirationDate()));
            Picasso.get().load(CouponsUtility.processImageUrl(offer.getUrl(), mContext)).placeholder(R.drawable.defaultimg).into(holder.getOfferThumb());

            // A non-null source alone decides the banner, which is shown if the source maps to a
            // drawable and hidden otherwise; the category is tried only when there is no source.
            // For example, a source with no drawable hides the banner even if the category has
            // one.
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

            // Adding Position Mapper
            holder.getBtnLoadCard().setTag(holder.getAdapterPosition());
            holder.getDetailsRel().setTag(holder.getAdapterPosition());

            // Add Click Listeners
            holder.getBtnLoadCard().setOnClickListener(view -> handleLoadToCardTap(view));
            // Reads the position back from the tag at tap time and passes that offer to
            // onCouponListClick.
            holder.getDetailsRel().setOnClickListener(view -> {
                int position1 = Integer.parseInt(view.getTag().toString());
                Offer offer1 = listItems.get(position1);
                couponClickListener.onCouponListClick(offer1);
            });
        }
    }


    /**
     * Handler for the load-to-card button: parses the tagged position back to an int and passes
     * that offer to onLoadToCardClick.
     */
    private void handleLoadToCardTap(View view) {

        int position = Integer.parseInt(view.getTag().toString());
        Offer offer = listItems.get(position);
        couponClickListener.onLoadToCardClick(offer);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return (listItems != null ? listItems.size() : 0);
    }
}
