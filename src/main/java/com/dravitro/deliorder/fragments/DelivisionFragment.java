/*
 * Shows deli items grouped by subcategory in two panes: a list pane with a horizontal subcategory
 * strip above a vertical list of rows, and a detail pane listing one subcategory's items.
 * onCreateView finds the views and sets up the three RecyclerViews, and only then can the host
 * supply data through loadSubcategories. The fragment keeps both lists and builds each row by
 * filtering the item list by main and subcategory id. Taps arrive through DeliClickListener and
 * switch to the detail pane, while the close icon or showing the fragment again switches back. A
 * Handler takes an item-master response, copies image URLs onto the stored items by UPC, and
 * rebuilds the rows.
 */
package com.dravitro.deliorder.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.deliorder.adapters.DeliItemDetailAdapter;
import com.dravitro.deliorder.adapters.SubCategoryAdapter;
import com.dravitro.deliorder.adapters.SubCategoryItemsListAdapter;
import com.dravitro.deliorder.interfaces.DeliClickListener;
import com.dravitro.deliorder.models.DeliItemListModel;
import com.dravitro.deliorder.models.DeliItemModel;
import com.dravitro.deliorder.models.SubCategoryItemsListModel;
import com.dravitro.deliorder.models.SubCategoryModel;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.webservices.ItemMasterService;
import com.velvatra.mcommerce.vo.GetItemMasterResponse;
import com.velvatra.mcommerce.vo.ItemMasterVO;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DelivisionFragment extends Fragment implements View.OnClickListener,DeliClickListener {
    private final String TAG=DelivisionFragment.class.getSimpleName();
    private ImageView ivViewAllClose;
    private LinearLayout deliListLayout;
    private RelativeLayout deliViewAllLayout;
    private TextView tvSubCategoryName;
    /**
     * Both scroll views are reset to the top when their pane is shown: svDeliMain when the
     * fragment is shown again, svDeliViewAll when the detail pane opens.
     */
    private ScrollView svDeliMain,svDeliViewAll ;
    View view;
    SubCategoryAdapter subCategoryAdapter;
    private RecyclerView subCategoryRecyclerView;
    private RecyclerView subCategoryItemsListRecyclerView;
    private RelativeLayout deliListParentLayout, deliDetailParentLayout;
    private RecyclerView deliItemDetailRecyclerView;
    /**
     * These start empty, so loadSubCategoryItemList and the Handler loop over nothing until
     * loadSubcategories runs; after that they hold the caller's own lists, not copies.
     */
    private ArrayList<SubCategoryModel> subCategoryModelArrayList = new ArrayList<> ();
    private ArrayList<DeliItemListModel> deliList = new ArrayList<>();

    public DelivisionFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself; inflation must come first because every configure call below looks views up
        // through this field.
        view = inflater.inflate(R.layout.fragment_deli_order_main, container, false);
        initLayout();
        configureSubcategoryView();
        configureSubcategoryItemsListView();
        configureDeliItemDetailListView();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when a show or hide transaction changes visibility; on showing, the list pane comes
        // back scrolled to the top, so a detail pane left open earlier is not shown again.
        if(!hidden){
            Utility.screenScrollToTop(svDeliMain);
            showDeliList();
        }
    }

    private void initLayout() {
        deliListParentLayout = view.findViewById(R.id.rl_subcategory_list);
        // deliDetailParentLayout and deliViewAllLayout are looked up with the same id, so both
        // fields point to one view.
        deliDetailParentLayout = view.findViewById(R.id.deli_view_all_layout);
        svDeliMain = view.findViewById(R.id.sv_deli_main);
        svDeliMain.setSmoothScrollingEnabled(true);
        svDeliViewAll = view.findViewById(R.id.sv_view_all);
        svDeliViewAll.setSmoothScrollingEnabled(true);
        deliListLayout = view.findViewById(R.id.deli_list_layout);
        deliViewAllLayout = view.findViewById(R.id.deli_view_all_layout);
        tvSubCategoryName = view.findViewById(R.id.tv_subcategory_name);
        ivViewAllClose = view.findViewById(R.id.iv_view_all_close);
        ivViewAllClose.setOnClickListener(this);
    }

    private void configureSubcategoryView() {
        subCategoryRecyclerView = view.findViewById(R.id.rv_subcategory_list);
        subCategoryRecyclerView.setHasFixedSize(true);
        // The subcategory strip scrolls horizontally, while the row list and the detail list below
        // scroll vertically.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        subCategoryRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void configureSubcategoryItemsListView() {
        subCategoryItemsListRecyclerView = view.findViewById(R.id.rv_subcategory_items_list);
        subCategoryItemsListRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        subCategoryItemsListRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void configureDeliItemDetailListView() {
        deliItemDetailRecyclerView = view.findViewById(R.id.rv_subcategory_details_list);
        deliItemDetailRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        deliItemDetailRecyclerView.setLayoutManager(mLayoutManager);
        // Only the detail list gets dividers, drawn between rows with the custom_divider drawable.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(deliItemDetailRecyclerView.getContext(),DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_divider));
        deliItemDetailRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Must run after onCreateView, because it uses subCategoryRecyclerView. The lists are kept by
     * reference, so the Handler's later URL updates write into the caller's item objects. The
     * fragment passes itself to the adapter as its click listener.
     */
    public void loadSubcategories(ArrayList<SubCategoryModel> subCategoryModelArrayList, ArrayList<DeliItemListModel> deliList) {
        this.subCategoryModelArrayList = subCategoryModelArrayList;
        this.deliList = deliList;
        subCategoryAdapter = new SubCategoryAdapter(getActivity(), subCategoryModelArrayList,this);
        subCategoryRecyclerView.setAdapter(subCategoryAdapter);
        loadSubCategoryItemList();
    }

    /**
     * Builds one row per subcategory, in the order the subcategories are stored, and each row
     * carries the items addItems finds for its ids, so the work grows as subcategories times
     * items. A new adapter replaces the old one, which is how the Handler makes updated image URLs
     * appear.
     */
    public void loadSubCategoryItemList() {
        ArrayList<SubCategoryItemsListModel> subCategoryItemsArrayList = new ArrayList<>();
        for (int i = 0; i < subCategoryModelArrayList.size(); i++) {
            subCategoryItemsArrayList.add(new SubCategoryItemsListModel(subCategoryModelArrayList.get(i).getMainCategoryId(),subCategoryModelArrayList.get(i).getSubCategoryId(),
                    subCategoryModelArrayList.get(i).getSubCategoryName(), addItems(subCategoryModelArrayList.get(i).getMainCategoryId(),subCategoryModelArrayList.get(i).getSubCategoryId())));
        }
        SubCategoryItemsListAdapter subCategoryItemsListAdapter = new SubCategoryItemsListAdapter(getActivity(), subCategoryItemsArrayList,this);
        subCategoryItemsListRecyclerView.setAdapter(subCategoryItemsListAdapter);
    }

    /**
     * Keeps items whose string ids parse to the given ints. For example, ids "1" and "10" match
     * (1, 10), "1" and "11" do not, and "010" still matches 10. The null checks come before each
     * parseInt, so items missing either id are skipped.
     */
    private ArrayList<DeliItemListModel> addItems(int mainCategoryId,int subCategoryId) {
        ArrayList<DeliItemListModel> temp = new ArrayList<>();
        for (DeliItemListModel deliItem : deliList) {
            if (deliItem.getCategoryId() != null && mainCategoryId == Integer.parseInt(deliItem.getCategoryId()) && deliItem.getSubCategoryId() != null && subCategoryId == Integer.parseInt(deliItem.getSubCategoryId())) {
                temp.add(deliItem);
            }
        }
        return temp;
    }

    @Override
    public void onSubcategoryListItemClick(SubCategoryModel model) {
        // A tap on the strip and a row's view-all control both open the same detail pane.
        showDeliDetail(model.getMainCategoryId(),model.getSubCategoryId(),model.getSubCategoryName(),deliList);
    }

    @Override
    public void onViewAllClick(int mainCategoryId,int subCategoryId,String categoryName) {
        showDeliDetail(mainCategoryId,subCategoryId,categoryName,deliList);
    }

    @Override
    public void onDeliItemClick(DeliItemModel model) {

    }

    private void showDeliList(){
        // The two panes are toggled together so that only one is visible at a time.
        deliListParentLayout.setVisibility(View.VISIBLE);
        deliDetailParentLayout.setVisibility(View.GONE);
    }

    /**
     * Switches to the detail pane scrolled to the top, sets its title, and lists items filtered
     * again from the stored deliList, so it shows any image URLs set since the rows were built.
     */
    private void showDeliDetail(int mainCategoryId,int subCategoryId,String subCategoryName,ArrayList<DeliItemListModel> deliItemArrayList){
        deliDetailParentLayout.setVisibility(View.VISIBLE);
        deliListParentLayout.setVisibility(View.GONE);
        Utility.screenScrollToTop(svDeliViewAll);
        tvSubCategoryName.setText(subCategoryName);
        ArrayList<DeliItemListModel> itemList = addItems(mainCategoryId,subCategoryId);
        DeliItemDetailAdapter deliItemDetailAdapter = new DeliItemDetailAdapter(getActivity(),itemList);
        deliItemDetailRecyclerView.setAdapter(deliItemDetailAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon registers this listener; the check compares the view by reference.
        if (v == ivViewAllClose) {
            showDeliList();
        }
    }

    /**
     * Sends the UPC strings to the item-master service under the deli_order_ahead type, and the
     * reply comes back through itemMasterHandler. A null list sends nothing.
     */
    private void callItemMasterService(ArrayList<String> mDeliItemUpcList) {
        if(mDeliItemUpcList == null){
            return;
        }
        ItemMasterService itemMasterService = new ItemMasterService(getActivity(),itemMasterHandler);
        itemMasterService.setParams(mDeliItemUpcList);
        itemMasterService.setServiceType("deli_order_ahead");
        itemMasterService.execute();
    }

    /**
     * Handles the service's reply message. It returns true only after URLs are applied. It returns
     * false for a missing reply, a failed or empty response, or any exception, including a reply
     * object of another type that fails the cast.
     */
    private final Handler itemMasterHandler = new Handler(msg -> {
        if (msg == null || msg.obj == null ) {
            Logger.logInfo(TAG, "Item Master Webservice Fail");
            return false;
        }
        try {
            GetItemMasterResponse itemMasterResponse = (GetItemMasterResponse) msg.obj;
            if (itemMasterResponse.isSuccess() && (itemMasterResponse.getItemVos() != null && !itemMasterResponse.getItemVos().isEmpty())) {
                List<ItemMasterVO> itemMasterVoList = itemMasterResponse.getItemVos();
                Logger.logError(TAG, "Deli image Response  size " + (itemMasterResponse.getItemVos().size()));
                // Every stored item is updated, not only the ones that match: an item with no UPC
                // or no match gets "" as its URL, which replaces any earlier URL.
                for (int i = 0; i < deliList.size(); i++) {
                    String itemUpc = "";
                    if (deliList.get(i).getUpc() != null) {
                        Long upc = deliList.get(i).getUpc();
                        Objects.requireNonNull(upc);
                        itemUpc = upc.toString();
                    }
                    String itemUrl = getItemMasterImageUrl(itemUpc, itemMasterVoList);
                    Logger.logError(TAG, "Deli Item Image URL :" + itemUrl);
                    deliList.get(i).setItemImageUrl(itemUrl);
                }
                // Rebuilds the rows so the new URLs show; an open detail pane is not refreshed
                // until it is opened again.
                loadSubCategoryItemList();
                return true;
            }
        } catch (Exception exception) {
            // A parse failure is only logged, and control falls through to return false.
            Logger.logDebug(TAG, "Item Master Response Parse Fail");
        }
        return false;
    });

    /**
     * Returns one string per item in the same order: component2() as text, for example 4011
     * becomes "4011", or "" when it is null, so positions still line up with the input list.
     */
    private ArrayList<String> createDeliUPCList(ArrayList<DeliItemListModel> mDeliItemList) {
        ArrayList<String> deliUpcList = new ArrayList<>();
        for (DeliItemListModel deliItem : mDeliItemList) {
            String upc = "";
            if (deliItem.component2() != null) {
                Long upcL = deliItem.component2();
                Objects.requireNonNull(upcL);
                upc = upcL.toString();
            }
            deliUpcList.add(upc);
        }
        return deliUpcList;
    }

    // Returns the URL of the first item whose UPC contains the given one, or "" if none matches.
    private String getItemMasterImageUrl(String deliUpc, List<ItemMasterVO> itemMasterVoList) {
        String imageUrl = "";
        // This check comes first because every string contains "", so an empty UPC would otherwise
        // match the first item. With the check, "4011" matches an item UPC such as "0004011".
        if (deliUpc.isEmpty()) {
            return imageUrl;
        }
        for (int j = 0; j < itemMasterVoList.size(); j++) {
            if (itemMasterVoList.get(j).getItemUPC().contains(deliUpc)) {
                return itemMasterVoList.get(j).getItemUrl();
            }
        }
        return imageUrl;
    }
}
