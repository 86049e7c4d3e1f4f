/*
 * Binds a list of MenuItem entries to menu_list_switch rows that show a title and an optional
 * icon. The constructor loads one typeface from app assets, chosen by Utility.isGL() and
 * Utility.isGHorMRorGC(), and applies it to each newly inflated row. Rows are reused through a
 * ViewHolder kept in the view tag, so the typeface is set once per row view, not on every bind.
 */
package com.dravitro.listadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.objects.MenuItem;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.List;

public class MenuListAdapter extends BaseAdapter {
    private static final String TAG = "MenuListAdapter";

    private LayoutInflater mInflater;
    /**
     * The constructor replaces this with the caller's list, which getCount, getItem and getView
     * then read.
     */
    private List<MenuItem> mData = new ArrayList<MenuItem>();
    private Context context;

    private Typeface regularFont;

    public MenuListAdapter(Context context, List<MenuItem> items) {
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.mData = items;
        // isGL is checked first, then isGHorMRorGC, with effra.ttf as the fallback; the asset is
        // read once here rather than for each row.
        if (Utility.isGL()) {
            regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
        } else if (Utility.isGHorMRorGC()) {
            regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        } else {
            regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/effra.ttf");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 3;
    }

    @Override
    public int getViewTypeCount() {
        // Count of different layouts
        return 1;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View returnView;

        // Only a freshly inflated row gets the typeface; recycled rows already carry it.
        if (convertView == null) {
            holder = new ViewHolder();
            returnView = mInflater.inflate(R.layout.menu_list_switch, parent, false);
            holder.textView = (TextView) returnView.findViewById(R.id.itemText);
            holder.imageView = (ImageView) returnView.findViewById(R.id.itemIcon);
            holder.textView.setTypeface(regularFont);
            returnView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            returnView = convertView;
        }

        MenuItem item = mData.get(position);
        if (item != null) {
            holder.textView.setText(item.getTitle().trim());
            // An image id of 0 means no icon, and the drawable is then cleared so a recycled row
            // does not keep an old icon.
            if (item.getImageId() != 0) {
                int imageId = mData.get(position).getImageId();
                holder.imageView.setImageResource(imageId);
            } else {
                holder.imageView.setImageDrawable(null);
            }
        }

        return returnView;
    }

    public static class ViewHolder {
        private TextView textView;
        private ImageView imageView;
    }
}
