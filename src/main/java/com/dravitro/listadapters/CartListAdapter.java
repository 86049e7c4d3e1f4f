/*
 * Binds a list of ItemVo cart items to list rows, showing each item's thumbnail, best available
 * description, final price and any savings. Every getView call also rescans the whole list and
 * writes an age-restricted flag through Utility, so the flag follows the rows as they are drawn.
 * Rows are reused through a ViewHolder kept in the view tag, and thumbnails are loaded with
 * Picasso. setItems only swaps the list reference, so the new items appear when the list is next
 * redrawn.
 */
package com.dravitro.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.velvatra.mcommerce.dataitems.ItemVo;
import com.telrovan.mcscan.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CartListAdapter extends BaseAdapter {
    private static final String TAG = "CartListAdapter";

    private LayoutInflater inflater;
    private Context context;
    /**
     * Backing list, held by reference from the caller; getCount and getView read it directly, so
     * changes to it show on the next redraw.
     */
    private List<ItemVo> itemVos;

    public CartListAdapter(Context context, List<ItemVo> itemVos) {
        this.context = context;
        this.itemVos = itemVos;
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.itemVos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.itemVos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recomputes the flag from the whole cart, so it clears once no item requires ID.
        boolean idRequired = false;
        for (ItemVo vo : itemVos) {
            // A match needs the message to equal that sentence apart from case, including the
            // trailing full stop; a null message never matches.
            if (vo != null && "ID required at checkout.".equalsIgnoreCase(vo.getItemMessage())) {
                idRequired = true;
            }
        }
        Utility.setIsAgeRestricted(idRequired, context);

        ViewHolder holder;

        // A null convertView means there is no recycled row, so a new row is inflated and its
        // child views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cart_list_view, parent, false);
            holder = new ViewHolder();
            holder.savingsImage = (ImageView) convertView.findViewById(R.id.cart_list_savings_image);
            holder.itemDescription = (TextView) convertView.findViewById(R.id.cart_list_item_description);
            holder.itemPrice = (TextView) convertView.findViewById(R.id.cart_list_item_price);
            holder.savingsText = (TextView) convertView.findViewById(R.id.cart_savings_item_price);
            holder.itemImage = (ImageView) convertView.findViewById(R.id.cart_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String pricing = null;
        // The savings image is hidden first so a recycled row never keeps the icon from an earlier
        // item; the savings branch below may show it again.
        holder.savingsImage.setVisibility(View.GONE);
        ItemVo itemVo = this.itemVos.get(position);
        String itemDescription = null;
        String finalItemPrice = null;

        if (itemVo != null) {

            // Offline items have no image to fetch, so the thumbnail is hidden instead of loading
            // a URL.
            if (itemVo.isOfflineItem()) {
                holder.itemImage.setVisibility(View.GONE);
            } else {
                holder.itemImage.setVisibility(View.VISIBLE);
                Logger.logError(TAG, "Item URL :" + itemVo.getItemUrl());
                setThumbNail(holder.itemImage, itemVo.getItemUrl());
            }

            // The description falls back from long to short to plain: for example an empty long
            // description and a null short one give getDescription() trimmed. The long description
            // is used untrimmed.
            if (itemVo.getItemLongDesc() == null || itemVo.getItemLongDesc().isEmpty()) {
                if (itemVo.getShortDesc() == null || itemVo.getShortDesc().isEmpty()) {
                    itemDescription = itemVo.getDescription().trim();
                } else {
                    itemDescription = itemVo.getShortDesc().trim();
                }
            } else {
                itemDescription = itemVo.getItemLongDesc();
            }

            finalItemPrice = itemVo.getFinalPrice().trim();

            holder.itemPrice.setText(finalItemPrice);
            // Savings show only when a value exists and is not exactly "$0.00"; for example "$1.50
            // " is trimmed and shown as "Save $1.50".
            if (itemVo.getTotalSavings() != null && !"$0.00".equals(itemVo.getTotalSavings())) {
                holder.savingsImage.setVisibility(View.VISIBLE);
                holder.savingsText.setVisibility(View.VISIBLE);
                pricing = "Save " + itemVo.getTotalSavings().trim();
                holder.savingsText.setText(pricing);
                holder.itemDescription.setText(itemDescription);
            } else {
                // Both savings views are hidden here so a reused row shows no stale savings text
                // from an earlier item.
                holder.savingsImage.setVisibility(View.GONE);
                holder.itemDescription.setText(itemDescription);
                holder.savingsText.setVisibility(View.GONE);
            }
        }

        // Binding any row whose message matches this text, ignoring case, sets the flag to true.
        // Rows that don't match leave the value computed above.
        if (itemVos.get(position).getItemMessage() != null && "ID required at checkout.".equalsIgnoreCase(itemVos.get(position).getItemMessage())) {
            Utility.setIsAgeRestricted(true, context);
        }
        return convertView;
    }

    /* private view holder class */
    private static class ViewHolder {
        ImageView savingsImage;
        TextView itemDescription;
        TextView itemPrice;
        TextView savingsText;
        ImageView itemImage;
    }

    /**
     * Replaces only the backing list reference; getCount and getView use the new list on the next
     * redraw.
     */
    public void setItems(List<ItemVo> items) {
        this.itemVos = items;
    }

    /**
     * Loads the image into the view, showing defaultimg until it arrives, and fits it inside
     * 200x200, only ever shrinking it. If building or starting the request throws, any pending
     * request for this view is cancelled and the default image is set directly.
     */
    public void setThumbNail(ImageView iconImageView, String imageUrl) {
        try {
            Picasso.get().load(imageUrl)
                    .placeholder(R.drawable.defaultimg)
                    .centerInside()
                    .resize(200, 200)
                    .onlyScaleDown()
                    .into(iconImageView);
        } catch (Exception e) {
            Picasso.get().cancelRequest(iconImageView);
            iconImageView.setImageResource(R.drawable.defaultimg);
        }
    }
}
