/*
 * Builds a list of subcategory sections, each with a header, a horizontally scrolling row of deli
 * items and a View All link. Every bind sets up the nested RecyclerView with a fresh horizontal
 * LinearLayoutManager and a new DeliItemAdapter over that subcategory's items. It then wires View
 * All to report the section's main category id, subcategory id and name to the DeliClickListener.
 */
package com.dravitro.deliorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.deliorder.interfaces.DeliClickListener;
import com.dravitro.deliorder.models.SubCategoryItemsListModel;
import com.telrovan.mcscan.R;

import java.util.ArrayList;

public class SubCategoryItemsListAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList<SubCategoryItemsListModel> subCategoryModelArrayList;
    private final DeliClickListener deliClickListener;

    public SubCategoryItemsListAdapter(Context context, ArrayList<SubCategoryItemsListModel> subCategoryModelArrayList, DeliClickListener deliClickListener) {
        this.context = context;
        this.subCategoryModelArrayList = subCategoryModelArrayList;
        this.deliClickListener = deliClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.deli_subcategory_items_list_row_container, parent, false);
        return new SubCategoryItemsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The nested row is set up again on each bind, so a recycled section always shows the
        // items of its new position rather than the old one.
        SubCategoryItemsListModel subCategoryItemsListModel = subCategoryModelArrayList.get(position);
        ((SubCategoryItemsListViewHolder) holder).tvSubCategoryHeader.setText(subCategoryItemsListModel.getSubCategoryName());

        ((SubCategoryItemsListViewHolder) holder).rvItemsList.setHasFixedSize(true);
        // The nested list scrolls horizontally in normal order. setHasFixedSize tells the inner
        // RecyclerView that its own size does not depend on its adapter's content.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        ((SubCategoryItemsListViewHolder) holder).rvItemsList.setLayoutManager(layoutManager);

        // The subcategory's item list is passed by reference to the new DeliItemAdapter, which
        // inflates its own cards with the same context.
        DeliItemAdapter deliItemAdapter = new DeliItemAdapter(context, subCategoryItemsListModel.getDeliItemModelList());
        ((SubCategoryItemsListViewHolder) holder).rvItemsList.setAdapter(deliItemAdapter);
        ((SubCategoryItemsListViewHolder) holder).bind(subCategoryModelArrayList, deliClickListener);
    }

    @Override
    public int getItemCount() {
        return subCategoryModelArrayList.size();
    }

    static class SubCategoryItemsListViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSubCategoryHeader;
        /**
         * Used only for the View All click listener set in bind.
         */
        private final TextView tvViewAll;
        private final RecyclerView rvItemsList;

        SubCategoryItemsListViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSubCategoryHeader = itemView.findViewById(R.id.tv_subcategory_header);
            rvItemsList = itemView.findViewById(R.id.rv_items_list);
            tvViewAll = itemView.findViewById(R.id.tv_view_all);
        }

        /**
         * At click time, the section is looked up with getAdapterPosition three times, once each
         * for its main category id, subcategory id and name.
         */
        public void bind(final ArrayList<SubCategoryItemsListModel> subCategoryItemsListArray, final DeliClickListener listener) {
            tvViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewAllClick(subCategoryItemsListArray.get(getAdapterPosition()).getMainCategoryId(), subCategoryItemsListArray
                            .get(getAdapterPosition()).getSubCategoryId(), subCategoryItemsListArray.get(getAdapterPosition()).getSubCategoryName());
                }
            });
        }
    }
}
