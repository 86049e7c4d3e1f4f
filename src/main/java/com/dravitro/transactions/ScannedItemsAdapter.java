/*
 * Shows the scanned items of a receipt as rows in a RecyclerView, one ScannedItems per row.
 * onBindViewHolder stripes each row's background by position and then hands off to updateUi.
 * updateUi splits receipt strings into a name and a price with StringUtils and shows or hides the
 * bonus-buy, price-you-pay and bottle-deposit parts. Holders are recycled, so every optional part
 * is set to either shown or gone on each bind; none is left in its previous state.
 */
package com.dravitro.transactions;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrovan.mcscan.R;

import java.util.List;

public class ScannedItemsAdapter extends RecyclerView.Adapter<ScannedItemsAdapter.ViewHolder> {

        /**
         * Held by reference and read on every bind and count, so changes to this list appear only
         * after the RecyclerView rebinds.
         */
        private List<ScannedItems> scannedItemsList;
        /**
         * Used only to resolve the stripe colours in onBindViewHolder.
         */
        private Context context;

        ScannedItemsAdapter(Context context, List<ScannedItems> scannedItemsList) {
            this.context = context;
            this.scannedItemsList = scannedItemsList;
        }

        @Override
        public ScannedItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scanned_items_row, parent, false);
            return new ScannedItemsAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ScannedItemsAdapter.ViewHolder holder, int position) {
            ScannedItems scannedItems = scannedItemsList.get(position);

            // Even positions get grey and odd positions white, so positions 0, 2, 4 are grey. Both
            // branches set a colour because a recycled holder keeps the colour of its last row.
            if(position%2==0){
                holder.scannedItemRootView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_grey));
            }else{
                holder.scannedItemRootView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

            updateUi(holder, scannedItems);
        }

        @Override
        public int getItemCount() {
            return scannedItemsList.size();
        }

        /**
         * Caches the row's views once per inflated row so binding does no lookups. The casts must
         * match the view types in scanned_items_row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout scannedItemRootView;
            TextView itemNameView;
            TextView itemRegularPriceView;
            TextView bonusBuyTitle;
            TextView bonusBuyPriceView;
            TextView priceYouPayTitle;
            TextView priceYouPayView;
            RelativeLayout bonusBuyLayout;
            RelativeLayout priceYouPayLayout;
            TextView tvBottleDeposit;
            public ViewHolder(View itemView) {
                super(itemView);
                scannedItemRootView = (LinearLayout) itemView.findViewById(R.id.scannedItemRootView);
                itemNameView = (TextView) itemView.findViewById(R.id.itemNameView);
                itemRegularPriceView = (TextView) itemView.findViewById(R.id.itemRegularPriceView);
                bonusBuyTitle = (TextView) itemView.findViewById(R.id.bonusBuyTitle);
                bonusBuyPriceView = (TextView) itemView.findViewById(R.id.bonusBuyPriceView);
                priceYouPayTitle = (TextView) itemView.findViewById(R.id.priceYouPayTitle);
                priceYouPayView = (TextView) itemView.findViewById(R.id.priceYouPayView);
                bonusBuyLayout = (RelativeLayout) itemView.findViewById(R.id.bonusBuyLayout);
                priceYouPayLayout = (RelativeLayout) itemView.findViewById(R.id.priceYouPayLayout);
                tvBottleDeposit = (TextView) itemView.findViewById(R.id.tvBottleDeposit);
            }
        }

        /**
         * Receipt info such as "MILK   3.49" is split by StringUtils into the name "MILK" and the
         * price "3.49".
         */
        private void updateUi(ViewHolder holder, ScannedItems scannedItems) {

            String productName = StringUtils.getItemName(scannedItems.getItemReceiptInfo());
            String productRegularPrice = StringUtils.getItemPrice(scannedItems.getItemReceiptInfo());
            holder.itemNameView.setText(productName);
            holder.itemRegularPriceView.setText(productRegularPrice);

            // The price-you-pay row appears only together with a bonus-buy saving. Both layouts
            // are made visible as a pair, and the saving string is split into title and amount the
            // same way as the receipt info.
            if (!TextUtils.isEmpty(scannedItems.getBonusBuySavings())) {
                String bonusBuyTitle = StringUtils.getItemName(scannedItems.getBonusBuySavings());
                String bonusBuyAmount = StringUtils.getItemPrice(scannedItems.getBonusBuySavings());

                holder.bonusBuyLayout.setVisibility(View.VISIBLE);
                holder.priceYouPayLayout.setVisibility(View.VISIBLE);
                holder.bonusBuyTitle.setText(bonusBuyTitle);
                holder.bonusBuyPriceView.setText(bonusBuyAmount);
                holder.priceYouPayTitle.setText(R.string.price_you_pay);

                setPriceYouPay(holder, scannedItems);

            } else {
                // Both layouts must be hidden here, or a recycled holder that last showed a
                // bonus-buy row would keep showing it.
                holder.bonusBuyLayout.setVisibility(View.GONE);
                holder.priceYouPayLayout.setVisibility(View.GONE);
            }

            String bottleDeposit =  scannedItems.getBottleDeposit();
            // Shows the deposit text as given, with no splitting. When there is no text the view
            // is made gone so it takes no space.
            if (bottleDeposit != null && !TextUtils.isEmpty(bottleDeposit)) {
                holder.tvBottleDeposit.setText(bottleDeposit);
                holder.tvBottleDeposit.setVisibility(View.VISIBLE);
            }else {
                holder.tvBottleDeposit.setVisibility(View.GONE);
            }

        }

    /**
     * Reformats the price to two decimals, for example "3.5" becomes "3.50" and "2" becomes
     * "2.00". If the text does not parse as a number, it is shown unchanged.
     */
    private void setPriceYouPay(ViewHolder holder,final  ScannedItems scannedItems){
        try {
            Double priceYouPay = Double.parseDouble(scannedItems.getPriceYouPay());
            holder.priceYouPayView.setText(String.format("%.2f",priceYouPay));
        } catch (NumberFormatException e) {
            holder.priceYouPayView.setText(scannedItems.getPriceYouPay());
        }
    }

    }
