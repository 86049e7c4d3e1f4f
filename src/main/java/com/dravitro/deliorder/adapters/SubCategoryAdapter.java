/*
 * Shows deli subcategory names as a list and reports a tapped subcategory to a DeliClickListener.
 * The adapter sets the name text, then hands the whole list and the listener to the view holder.
 * The holder's click handler picks the model from that list when the click happens.
 */
package com.dravitro.deliorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.deliorder.interfaces.DeliClickListener;
import com.dravitro.deliorder.models.SubCategoryModel;
import com.telrovan.mcscan.R;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList<SubCategoryModel> subCategoryModelArrayList;
    /**
     * Supplied by the owner and shared across all rows. It receives onSubcategoryListItemClick.
     */
    private final DeliClickListener deliClickListener;

    public SubCategoryAdapter(Context context, ArrayList<SubCategoryModel> subCategoryModelArrayList, DeliClickListener deliClickListener) {
        this.context = context;
        this.subCategoryModelArrayList = subCategoryModelArrayList;
        this.deliClickListener = deliClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.deli_subcategory_container, parent, false);
        return new SubCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // bind runs on every bind and replaces the previous click listener on the recycled name
        // view.
        SubCategoryModel subCategoryModel = subCategoryModelArrayList.get(position);
        ((SubCategoryViewHolder) holder).tvSubCategoryName.setText(subCategoryModel.getSubCategoryName());
        ((SubCategoryViewHolder) holder).bind(subCategoryModelArrayList, deliClickListener);
    }

    @Override
    public int getItemCount() {
        return subCategoryModelArrayList.size();
    }

    static class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSubCategoryName;

        SubCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSubCategoryName = itemView.findViewById(R.id.tv_subcategory_name);
        }

        /**
         * The item is looked up with getAdapterPosition when the click happens, not captured at
         * bind time. The reported model therefore matches the row's current position after inserts
         * or moves.
         */
        public void bind(final ArrayList<SubCategoryModel> subCategoryListArray, final DeliClickListener listener) {
            tvSubCategoryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSubcategoryListItemClick(subCategoryListArray.get(getAdapterPosition()));
                }
            });
        }
    }
}
