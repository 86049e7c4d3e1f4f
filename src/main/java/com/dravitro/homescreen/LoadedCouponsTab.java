/*
 * Manages the loaded-coupons section: it binds views from a parent view, owns the Offer list given
 * to LoadedCouponsAdapter together with CouponDetails, and notifies CouponsListScrollEvents when
 * the list is scrolled to the bottom and at rest. setList replaces the contents on the handler's
 * thread, and addCouponToLoadedCouponsList puts one offer at the top unless an equal one is
 * already present. The count label shows totalCouponsLoaded, which callers set separately, so
 * adding or clearing items only redisplays the stored value. toggleTitle shows the title only
 * while the list has items.
 */
package com.dravitro.homescreen;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.coupons.CouponDetails;
import com.dravitro.coupons.CouponsListScrollEvents;
import com.dravitro.interfaces.CouponClickListener;
import com.dravitro.listadapters.LoadedCouponsAdapter;
import com.dravitro.models.Offer;
import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadedCouponsTab {
    private static final String TAG = "LoadedCouponsTab";
    public static int LIST_THRESHOLD = 500;

    View localParent;
    Context context;
    View parentView;
    TextView tvNumCoupons;
    RecyclerView lvLoadedCoupons;
    TextView tvTitleLoadedCoupons;
    LinearLayout linProgress;
    TextView loadingTvProgress;
    List<Offer> listLoadedCoupons;
    LoadedCouponsAdapter loadedCouponsAdapter;
    CouponClickListener clickListener;
    LinearLayout linLoadedCoupons;
    CouponDetails couponDetails;
    /**
     * Caller-supplied total shown in tvNumCoupons; it is independent of listLoadedCoupons.size().
     */
    private long totalCouponsLoaded;
    private Handler handler;
    private int nextStartIndexToFetch;
    private CouponsListScrollEvents couponsListScrollEvents;

    /**
     * Only stores the value; the label changes at the next updateCouponNumberInUI, which
     * clearList, showErrorMessage, setList and addCouponToLoadedCouponsList call.
     */
    public void setTotalCouponsLoaded(long totalCouponsLoaded) {
        Logger.logInfo(TAG, "Total Loaded Coupons: " + totalCouponsLoaded);
        this.totalCouponsLoaded = totalCouponsLoaded;
    }

    public LoadedCouponsTab(Context context, View parentView, CouponClickListener clickListener,
                            CouponDetails couponDetails, Handler handler,
                            CouponsListScrollEvents couponsListScrollEvents) {
        this.context = context;
        this.parentView = parentView;
        this.clickListener = clickListener;
        this.couponDetails = couponDetails;
        this.handler = handler;
        this.couponsListScrollEvents = couponsListScrollEvents;

        nextStartIndexToFetch = 0;

        initViews();
    }

    public void hide() {
        if (localParent != null)
            localParent.setVisibility(View.GONE);
    }

    public void show() {
        if (localParent != null)
            localParent.setVisibility(View.VISIBLE);

        AXAAnalytics.logEvent("coupons", "coupon_loaded_tab", null);
    }

    public void updateCouponNumberInUI() {
        Logger.logInfo(TAG, "Num Loaded Coupons: " + totalCouponsLoaded);
        // Appending "" turns the long into its decimal text, so 12 becomes "12" with no suffix,
        // unlike the exclusive tab's "12 Coupons".
        tvNumCoupons.setText(totalCouponsLoaded + "");
    }

    void initViews() {
        localParent = parentView.findViewById(R.id.inc_loaded_coupons);
        lvLoadedCoupons = parentView.findViewById(R.id.lv_loaded_coupons);
        tvNumCoupons = parentView.findViewById(R.id.cart_count);
        linProgress = parentView.findViewById(R.id.load_progress);
        loadingTvProgress = parentView.findViewById(R.id.loading_loadedcoupns_tv);
        tvTitleLoadedCoupons = parentView.findViewById(R.id.title_loaded_coupons);
        linLoadedCoupons = parentView.findViewById(R.id.lin_loaded_coupons);

        // The total is still the default 0 here, so the label starts at "0".
        updateCouponNumberInUI();

        // On the constructor path the list is always null, so each new tab starts with the
        // no-coupons message and logs no_coupons_added once.
        if (listLoadedCoupons == null) {
            linLoadedCoupons.setVisibility(View.GONE);
            showErrorMessage(context.getString(R.string.no_coupons_loaded_message));

            AXAAnalytics.logEvent("coupons", "no_coupons_added", null);
            listLoadedCoupons = new ArrayList<>();
        }

        lvLoadedCoupons.setHasFixedSize(true);
        lvLoadedCoupons.setLayoutManager(new LinearLayoutManager(context));
        loadedCouponsAdapter = new LoadedCouponsAdapter(context, listLoadedCoupons, couponDetails);
        lvLoadedCoupons.setAdapter(loadedCouponsAdapter);

        addCouponsListScrollListener();
    }

    int getCouponsLoaded() {
        if (listLoadedCoupons == null)
            return 0;

        return listLoadedCoupons.size();
    }

    public void clearList() {
        if (listLoadedCoupons != null) {
            listLoadedCoupons.clear();
            loadedCouponsAdapter.notifyDataSetChanged();
            updateCouponNumberInUI();
        }
    }

    public int getNextStartIndexToFetch() {
        return nextStartIndexToFetch;
    }

    public void setNextStartIndexToFetch(int nextStartIndexToFetch) {
        this.nextStartIndexToFetch = nextStartIndexToFetch;
    }

    /**
     * true shows the progress or message text and hides the list container; false does the
     * reverse.
     */
    public void showTvProgress(boolean status) {
        linLoadedCoupons.setVisibility(status ? View.GONE : View.VISIBLE);
        loadingTvProgress.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * The title is checked against the current list, so if items remain the title can stay visible
     * while the list container is hidden.
     */
    public void showErrorMessage(String errorMessage) {
        if (errorMessage != null) {
            showTvProgress(true);
            loadingTvProgress.setText(errorMessage);
            toggleTitle();
            updateCouponNumberInUI();
        }
    }

    public void setList(List<Offer> coupons) {
        // handler must be non-null; the whole replacement runs later on its thread, not inside
        // this call.
        handler.post(() -> {
            // Old items are dropped first. A null or empty input then leaves the list empty and
            // shows the no-coupons message in place of rows.
            if (listLoadedCoupons != null && !listLoadedCoupons.isEmpty())
                listLoadedCoupons.clear();

            if (coupons != null && !coupons.isEmpty()) {
                showTvProgress(false);
                linLoadedCoupons.setVisibility(View.VISIBLE);
                lvLoadedCoupons.setVisibility(View.VISIBLE);
                listLoadedCoupons.addAll(coupons);
                loadedCouponsAdapter.notifyDataSetChanged();
                updateCouponNumberInUI();
            } else {
                showErrorMessage(context.getString(R.string.no_coupons_loaded_message));

                Map<String, String> data = new HashMap<>();
                data.put("message", context.getString(R.string.no_coupons_loaded_message));
                data.put("coupons_tab", "loaded_tab");

                AXAAnalytics.logEvent("coupons", "coupon_not_available", data);
            }
            toggleTitle();
        });
    }

    public void addCouponsListScrollListener() {
        lvLoadedCoupons.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // On API levels below 14 the end-of-list callback is never sent.
                if (Build.VERSION.SDK_INT < 14) {
                    Logger.logInfo(TAG, "Scroll Listen not supported below Android 14.");
                    return;
                }

                // The bottom is detected the same way as in the exclusive tab: no further downward
                // scroll is possible and scrolling has stopped.
                if (!recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.logDebug(TAG, "Loaded List Scroll Ended");
                    if (couponsListScrollEvents != null) {
                        couponsListScrollEvents.onListScrollEnded(LoadedCouponsTab.this);
                    }
                }
            }
        });
    }

    public void toggleTitle() {
        tvTitleLoadedCoupons.setVisibility(listLoadedCoupons != null && !listLoadedCoupons.isEmpty()
                ? View.VISIBLE : View.GONE);
    }

    public void addCouponToLoadedCouponsList(Offer item) {
        if (item == null)
            return;

        // Duplicates are found through Offer.equals, not by id. A new offer goes to index 0 and
        // the list scrolls to position 0, so it appears on top in view.
        if (!listLoadedCoupons.contains(item)) {
            showTvProgress(false);
            listLoadedCoupons.add(0, item);
            loadedCouponsAdapter.notifyDataSetChanged();
            lvLoadedCoupons.scrollToPosition(0);
            updateCouponNumberInUI();

            AXAAnalytics.logEvent("coupons", "coupon_added_to_card", null);
        } else {
            Logger.logInfo(TAG, "This offer already added...");

            AXAAnalytics.logEvent("coupons", "coupon_already_added_to_card", null);
        }

        toggleTitle();
    }

    /**
     * Returns the stored total, not the number of rows; getCouponsLoaded gives the list size.
     */
    public long getCouponsShowingInUICount() {
        return totalCouponsLoaded;
    }
}
