/*
 * Binds a list of deli items into cards that show an image, a name, a special price and a
 * struck-through regular price, and opens item details on tap. Text values come from DataClass in
 * mode 2, and Picasso loads the images asynchronously. SubCategoryItemsListAdapter creates one of
 * these adapters for each horizontal row it binds.
 */
package com.dravitro.deliorder.adapters;

import android.content.Context;
import android.graphics.Paint;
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

public class DeliItemAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The list is held by reference, so its size and contents at bind time decide what is shown.
     */
    private final ArrayList<DeliItemListModel> deliItemListArray;
    private final DataClass dataClass;

    public DeliItemAdapter(Context context, ArrayList<DeliItemListModel> deliItemListArray) {
        this.context = context;
        this.dataClass = new DataClass();
        this.deliItemListArray = deliItemListArray;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.deli_item_container, parent, false);
        return new DeliItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // On each bind, the price pair is fetched twice from DataClass.setItemPrice with mode 2.
        // Its first component becomes the special price and its second the regular price, and the
        // name comes from setItemName with the same mode. The click listener is replaced on every
        // bind, so a recycled card always opens the item bound last.
        DeliItemListModel deliItemListModel = deliItemListArray.get(position);

        // Null and empty URLs both fall back to the default image, loaded directly. A real URL
        // shows that same image as a placeholder until the download finishes.
        if (deliItemListModel.getItemImageUrl() != null && !Objects.equals(deliItemListModel.getItemImageUrl(), "")) {
            Picasso.get().load(deliItemListModel.getItemImageUrl()).placeholder(R.drawable.defaultimg).into(((DeliItemViewHolder) holder).ivItemImage);
        } else {
            Picasso.get().load(R.drawable.defaultimg).into(((DeliItemViewHolder) holder).ivItemImage);
        }

        ((DeliItemViewHolder) holder).tvItemSpecialPrice.setText(dataClass.setItemPrice(deliItemListModel, 2).component1());
        ((DeliItemViewHolder) holder).tvItemRegularPrice.setText(dataClass.setItemPrice(deliItemListModel, 2).component2());
        ((DeliItemViewHolder) holder).tvItemName.setText(dataClass.setItemName(deliItemListModel, 2));
        ((DeliItemViewHolder) holder).itemLayout.setOnClickListener(view -> dataClass.startItemDetailsActivity(deliItemListModel, context));
    }

    @Override
    public int getItemCount() {
        return deliItemListArray.size();
    }

    /**
     * Looks up the card's views once, at creation, so binds avoid repeated findViewById calls.
     */
    static class DeliItemViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout itemLayout;
        private final ImageView ivItemImage;
        private final TextView tvItemSpecialPrice;
        private final TextView tvItemRegularPrice;
        private final TextView tvItemName;

        DeliItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            ivItemImage = itemView.findViewById(R.id.iv_item_image);
            tvItemSpecialPrice = itemView.findViewById(R.id.tv_item_special_price);
            tvItemRegularPrice = itemView.findViewById(R.id.tv_item_regular_price);
            tvItemName = itemView.findViewById(R.id.tv_item_name);
            // This is set once per holder and the flag stays across rebinds. The existing
            // paint flags are kept and this one is added to them.
            tvItemRegularPrice.setPaintFlags(tvItemRegularPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
