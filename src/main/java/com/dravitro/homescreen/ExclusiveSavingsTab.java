/*
 * Controls the exclusive-savings coupon section inside a parent view. The constructor binds the
 * views, hands an owned Offer list to CouponsExclSavingsAdapter, and registers a scroll listener
 * that reports to CouponsListScrollEvents once the list is scrolled to the bottom and comes to
 * rest. Callers replace the contents through setList, which posts its work to the supplied Handler
 * so view changes run on that handler's thread. The paging offset and the displayed coupon count
 * are both stored for the caller and set by it; neither is derived from the list size.
 */
package com.dravitro.homescreen;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.coupons.CouponsListScrollEvents;
import com.dravitro.interfaces.CouponClickListener;
import com.dravitro.listadapters.CouponsExclSavingsAdapter;
import com.dravitro.models.Offer;
import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExclusiveSavingsTab {

    private static final String TAG = "ExclusiveSavingsTab";
    public static int LIST_THRESHOLD = 500;
    /**
     * Root of the included section; hide and show toggle only this view, so the state of the child
     * views is kept between tabs.
     */
    private View localParent;

    private View parentView;
    private Context context;
    private TextView numCoupons;
    private TextView btnSort;
    private TextView btnSortBasedOn;
    private RecyclerView listExSavings;
    private TextView loadingTv;
    private List<Offer> listExclSavings;
    private CouponsExclSavingsAdapter couponsExclSavingsAdapter;
    private CouponClickListener clickListner;
    private RelativeLayout r1;
    /**
     * Count supplied by the caller through setTotalCouponsLoaded and shown by
     * updateCouponNumberInUI; removing or clearing items does not change it.
     */
    private long totalCouponsLoaded;
    private Handler handler;
    /**
     * Paging offset kept for the caller; nothing in this class advances it.
     */
    private int nextStartIndexToFetch;
    private CouponsListScrollEvents couponsListScrollEvents;

    public ExclusiveSavingsTab(Context context, View parentView, CouponClickListener clickListner, Handler handler,
                               CouponsListScrollEvents couponsListScrollEvents) {
        this.context = context;
        this.parentView = parentView;
        this.clickListner = clickListner;
        this.handler = handler;
        this.couponsListScrollEvents = couponsListScrollEvents;
        // initViews runs last because the adapter it builds needs clickListner to be set already.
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

        AXAAnalytics.logEvent("coupons", "coupon_exclusive_tab", null);
    }

    /**
     * Returns the stored total, not the number of rows; getCouponsLoaded gives the list size.
     */
    public long getCouponsShowingInUICount() {
        return totalCouponsLoaded;
    }

    public long getTotalCouponsLoaded() {
        return totalCouponsLoaded;
    }

    public void setTotalCouponsLoaded(long totalCouponsLoaded) {
        Logger.logInfo(TAG, "Total Exclusive Coupons: " + totalCouponsLoaded);
        this.totalCouponsLoaded = totalCouponsLoaded;
    }

    void initViews() {
        totalCouponsLoaded = 0;
        localParent = parentView.findViewById(R.id.inc_excl_savings);
        listExSavings = parentView.findViewById(R.id.lv_excl_savings);
        numCoupons = parentView.findViewById(R.id.num_coupons);
        btnSort = parentView.findViewById(R.id.btnSort);
        btnSortBasedOn = parentView.findViewById(R.id.sort_based_on);
        loadingTv = parentView.findViewById(R.id.loading_tv);
        r1 = parentView.findViewById(R.id.coupons_tab1_l1);

        listExSavings.setHasFixedSize(true);
        listExSavings.setLayoutManager(new LinearLayoutManager(context));

        // When called from the constructor the list is still null, so the section always starts
        // with "0 Coupons", the loading text visible and the list and sort controls hidden.
        if (listExclSavings == null || listExclSavings.isEmpty()) {
            numCoupons.setText("0 Coupons");
            btnSortBasedOn.setVisibility(View.GONE);
            r1.setVisibility(View.GONE);
            btnSort.setVisibility(View.GONE);
            loadingTv.setVisibility(View.VISIBLE);
            listExSavings.setVisibility(View.GONE);
        }

        // The same list object is passed to the adapter, and each later change to it is followed
        // by notifyDataSetChanged so the rows follow it.
        if (listExclSavings == null)
            listExclSavings = new ArrayList<>();

        couponsExclSavingsAdapter = new CouponsExclSavingsAdapter(context, listExclSavings, clickListner);
        listExSavings.setAdapter(couponsExclSavingsAdapter);

        addCouponsListScrollListener();

    }

    int getCouponsLoaded() {

        if (listExclSavings == null)
            return 0;

        return listExclSavings.size();
    }

    public void addCouponsListScrollListener() {

        listExSavings.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false only when the list cannot move further down, and
                // the IDLE check makes the callback fire once when a fling settles instead of on
                // every frame. A list shorter than the screen also cannot scroll down, so any
                // scroll gesture on it that ends at rest fires the callback.
                if (!recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.logDebug(TAG, "Exclusive Savings List Scroll Ended");
                    if (couponsListScrollEvents != null) {
                        couponsListScrollEvents.onListScrollEnded(ExclusiveSavingsTab.this);
                    }
                }
            }
        });
    }

    public int getNextStartIndexToFetch() {
        return nextStartIndexToFetch;
    }

    public void setNextStartIndexToFetch(int nextStartIndexToFetch) {
        this.nextStartIndexToFetch = nextStartIndexToFetch;
    }

    /**
     * Only the rows are cleared; the count label and totalCouponsLoaded keep their values.
     */
    public void clearList() {
        if (listExclSavings != null) {
            listExclSavings.clear();
            couponsExclSavingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null message does nothing. Otherwise the message replaces the list, and the header row r1
     * stays visible so the count remains on screen.
     */
    public void showErrorMessage(String errorMessage) {

        if (errorMessage != null) {
            loadingTv.setVisibility(View.VISIBLE);
            loadingTv.setText(errorMessage);
            listExSavings.setVisibility(View.GONE);
            btnSortBasedOn.setVisibility(View.GONE);
            r1.setVisibility(View.VISIBLE);
        }
    }

    public void updateCouponNumberInUI() {
        Logger.logInfo(TAG, "Num Coupons: " + totalCouponsLoaded);

        numCoupons.setText(totalCouponsLoaded + " Coupons");
    }

    void removeLoadedCouponFromExclusiveCoupons(Offer loadedCoupon) {

        if (loadedCoupon == null)
            return;

        // The loop walks a copy, so removing from listExclSavings inside it does not throw
        // ConcurrentModificationException. Only the first offer with a matching id is removed, and
        // the total count is left unchanged.
        List<Offer> fakeList = new ArrayList<>();
        fakeList.addAll(listExclSavings);

        for (Offer offerEx : fakeList) {
            if (offerEx.getId() == loadedCoupon.getId()) {
                listExclSavings.remove(offerEx);
                Logger.logInfo(TAG, "Removing CouponId: " + offerEx.getId());
                break;
            }
        }

        couponsExclSavingsAdapter.notifyDataSetChanged();
    }

    public void setList(List<Offer> coupons) {

        // Without a handler the new list is dropped, and only a log entry records it.
        if (handler == null) {
            Logger.logInfo(TAG, "Null Handler");
            return;
        }

        handler.post(() -> {
            // A null list means the fetch failed: the existing rows stay, the error text is shown
            // and a coupon_not_available event is logged with the tab name.
            if (coupons == null) {
                showErrorMessage(context.getString(R.string.coupons_error_message));

                Map<String, String> data = new HashMap<>();
                data.put("message", context.getString(R.string.coupons_error_message));
                data.put("coupons_tab", "exclusive_tab");

                AXAAnalytics.logEvent("coupons", "coupon_not_available", data);

                return;
            }

            if (listExclSavings != null && !listExclSavings.isEmpty()) {
                listExclSavings.clear();
                couponsExclSavingsAdapter.notifyDataSetChanged();
            }

            // Only a non-empty list hides the loading text; an empty list clears the rows and
            // leaves that text in whatever state it was in.
            if (coupons != null && !coupons.isEmpty()) {
                loadingTv.setVisibility(View.GONE);

                if (listExclSavings != null) {
                    listExclSavings.addAll(coupons);
                    couponsExclSavingsAdapter.notifyDataSetChanged();
                }
            }

            // For any non-null input the header and list become visible, and both sort controls
            // stay hidden.
            r1.setVisibility(View.VISIBLE);
            listExSavings.setVisibility(View.VISIBLE);
            btnSort.setVisibility(View.GONE);
            btnSortBasedOn.setVisibility(View.GONE);
        });
    }
}
