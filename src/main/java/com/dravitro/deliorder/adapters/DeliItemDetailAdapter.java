/*
 * Binds deli items into detail-list rows that show an image, a name and a single price, and opens
 * item details when a row is tapped. It follows the same steps as DeliItemAdapter, but asks
 * DataClass for mode 1 text and uses only the first component of the price result, with no
 * regular-price field.
 */
package com.dravitro.deliorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.deliorder.intent.DataClass;
import com.dravitro.deliorder.models.DeliItemListModel;
import com.telrovan.mcscan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

public class DeliItemDetailAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList<DeliItemListModel> deliItemListArray;
    private final DataClass dataClass;

    public DeliItemDetailAdapter(Context context, ArrayList<DeliItemListModel> deliItemListArray) {
        this.context = context;
        this.dataClass = new DataClass();
        this.deliItemListArray = deliItemListArray;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.deli_item_details_list, parent, false);
        return new DeliItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each bind fetches the price and name for this position and installs a new click listener
        // that captures this item, so a recycled row never opens a previously bound item.
        DeliItemListModel deliItemListModel = deliItemListArray.get(position);

        // Null or empty URLs load the default drawable directly. Otherwise that drawable is the
        // placeholder while the URL loads.
        if (deliItemListModel.getItemImageUrl() != null && !Objects.equals(deliItemListModel.getItemImageUrl(), "")) {
            Picasso.get().load(deliItemListModel.getItemImageUrl()).placeholder(R.drawable.defaultimg).into(((DeliItemViewHolder) holder).ivItemImage);
        } else {
            Picasso.get().load(R.drawable.defaultimg).into(((DeliItemViewHolder) holder).ivItemImage);
        }

        ((DeliItemViewHolder) holder).tvItemPrice.setText(dataClass.setItemPrice(deliItemListModel, 1).component1());
        ((DeliItemViewHolder) holder).tvItemName.setText(dataClass.setItemName(deliItemListModel, 1));

        ((DeliItemViewHolder) holder).itemDetailLayout.setOnClickListener(v -> dataClass.startItemDetailsActivity(deliItemListModel, context));
    }

    @Override
    public int getItemCount() {
        return deliItemListArray.size();
    }

    /**
     * This nested class is separate from the one in DeliItemAdapter despite the shared name. It
     * looks up the detail layout's own view ids.
     */
    static class DeliItemViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout itemDetailLayout;
        private final ImageView ivItemImage;
        private final TextView tvItemPrice;
        private final TextView tvItemName;

        DeliItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemDetailLayout = itemView.findViewById(R.id.item_detail_layout);
            ivItemImage = itemView.findViewById(R.id.item_image);
            tvItemPrice = itemView.findViewById(R.id.list_item_price);
            tvItemName = itemView.findViewById(R.id.list_item_description);
        }
    }
}
