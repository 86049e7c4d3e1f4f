/*
 * Drives the cart drawer, which shows one of four states: an empty-cart panel, a panel for the
 * item just scanned or set aside, the cart list with totals, and a per-item detail screen. The
 * detail screen is the second child of a ViewFlipper, and its two alternating panels slide in for
 * previous/next navigation. Scans, removals and cart fetches go to MobileCommerce with
 * callbackHandler, so each response returns to handleMessage, which dispatches on the response
 * type and updates the shared itemVos list that the list adapter displays. itemVos holds one entry
 * per scanned unit and filteredItems holds one entry per UPC, indexed by currentIndex and
 * currentFilteredListItem respectively. Items scanned offline live in a local database, appear as
 * placeholder rows, and are uploaded in one batch after a later add or before checkout, while item
 * master lookups supply images and descriptions cached in itemsCollection.
 */
package com.dravitro.slidingdrawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dravitro.activities.ScanActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.database.DatabaseHelper;
import com.dravitro.database.OfflineDatabaseHelper;
import com.dravitro.dialogs.CheckoutConfirmationDialog;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.CheckoutDialogCallBack;
import com.dravitro.interfaces.OfflineAlertFinishEvent;
import com.dravitro.listadapters.CartListAdapter;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Constants;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.OfflineUploadAlerts;
import com.dravitro.util.OnSwipeTouchListener;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.webservices.ItemMasterService;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.dataitems.DisplayItems;
import com.velvatra.mcommerce.dataitems.ItemVo;
import com.velvatra.mcommerce.enums.ItemBucket;
import com.velvatra.mcommerce.enums.MobileCheckoutMethod;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mcommerce.internalvos.AddMultipleItemRequest;
import com.velvatra.mcommerce.internalvos.ScannedItems;
import com.velvatra.mcommerce.internalvos.TripStatus;
import com.velvatra.mcommerce.vo.AddItemResponse;
import com.velvatra.mcommerce.vo.AddMultipleItemResponse;
import com.velvatra.mcommerce.vo.GetItemMasterResponse;
import com.velvatra.mcommerce.vo.GetShoppingCartResponse;
import com.velvatra.mcommerce.vo.ItemMasterVO;
import com.velvatra.mcommerce.vo.RemoveItemResponse;
import com.velvatra.mcommerce.webcallers.AddMultipleItemAgent;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.enums.WifiStatus;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.util.Utilities;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so that callbackHandler and the handlers given to the item master
 * service and the batch upload agent all deliver their responses to handleMessage. Implements
 * OfflineAlertFinishEvent so that the offline upload alerts can call back into onComplete.
 */
public class CartContentFragment extends Fragment implements Handler.Callback, View.OnClickListener,
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
OfflineAlertFinishEvent {

    private static final String TAG = CartContentFragment.class.getSimpleName();
    /**
     * Index of the detail screen among the ViewFlipper children; child 0 is the list. onPause
     * compares against the literal 1 for the same child.
     */
    private static final int CART_LIST_DETAILS_VIEW = 1;
    private View cartBottomBarParent;
    /**
     * Cart contents with one entry per unit, so the quantity of a product is the number of entries
     * sharing its display UPC (see findItemCount). The list adapter is built on this same list
     * object, so mutations must be followed by notifyCartListAdapter.
     */
    private List<ItemVo> itemVos;
    /**
     * Created with this fragment as its callback, so every response posted to it is routed through
     * handleMessage on the thread that created it.
     */
    private Handler callbackHandler;
    private DatabaseHelper databaseHelper;
    private CartDrawerEventListener cartDrawerEventListener;
    private Button cartCheckOut;
    /**
     * Mirror of itemVos.size(), refreshed by notifyCartListAdapter and clearCart;
     * handleRemoveItemResponse uses it to bounds-check currentIndex.
     */
    private int cartItemsCount = 0;
    /**
     * True while the just-added item panel is shown by onItemAdded; CartCloseRunnable closes that
     * panel, and the add_item item master response only updates the panel while this is set.
     */
    private boolean isCartDetailsView = false;
    /**
     * Held true by the CountDownTimer in addMultipleItem so that dismissDialog leaves
     * offlineProgress on screen until the timer finishes.
     */
    private boolean isOfflineTimerRunning = false;
    private ProgressDialog progressDialog, offlineProgress;
    private LinearLayout cartDetailsItem, cartBottomBar, cartListDetailsOneLayout, cartListDetailsTwoLayout;
    private Handler mHandler;
    private CartListAdapter cartListAdapter;
    private RelativeLayout cartEmptyLayout, cartListLayout, cartDetailsLayout;
    private ListView cartListView;
    private TextView cartEmptyTextOne, cartEmptyTextTwo, cartEmptyTextThree,
     carTListDetailsTotalTextOne, carTListDetailsTotalTextTwo,
     cartListDetailsSavingsTextOne, cartListDetailsSavingsTextTwo,
     cartListDetailsScanItSavingsTextOne, cartListDetailsScanItSavingsTextTwo,
     cartListDetailsAlertTextOne, cartListDetailsAlertTextTwo, cartListDetailsBottleDepositOne, cartListDetailsBottleDepositTwo,
     cartListDetailsItemDescOne, cartListDetailsItemDescTwo;
    ImageView cartListDeleteImageOne, cartListDeleteImageTwo, cartDetailImage, cartItemImage, cartItemImageTwo;
    private TextView cartListDetailsPriceTextOne, cartListDetailsQuantityTextOne, cartListDetailsPriceTextTwo, cartListDetailsQuantityTextTwo;
    private TextView cartSavings, cartTotal, cartSetAsideText;
    private LinearLayout cartSetAsideLayout;
    private TextView cartDetailsSavingsText, cartDetailsQuantityText, cartDetailsSavingsTitle, cartDetailsScanitSavingsText;
    private TextView cartDetailsQuantityTitle;
    private TextView cartDetailsTotalText, cartDetailsTotalTitle;
    private TextView cartDetailsItemDescText;
    private TextView cartBottomBarTotalTitle, cartBottomBarSavingsTitle;
    private TextView cartDetailsAlertText, cartDetailsBottleDeposit;
    private TextView cartDetailsScanitSavingsTitle;
    private TextView cartDetailsPriceTitle, cartDetailsPriceText;
    private View quantityDivider, totalDivider, quantityDividerOne, quantityDividerTwo, totalDividerOne, totalDividerTwo;
    private TextView cartTabTitleTextView;
    private CartCloseRunnable cartCloseRunnable;
    private ImageView checkoutDisableImageView;
    /**
     * Display text compared against the savings values of an item to decide whether the savings,
     * scan-it savings and price rows are shown.
     */
    private String zeroPrice = "$0.00";
    private ViewFlipper viewFlipper;
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance of this fragment. It is set when checkout has to
     * upload stored offline scans first, and onComplete reads it to refresh the cart without
     * reopening the just-added panel.
     */
    private static boolean isReadyForCheckout;
    private ImageView previous, next, cancel;
    private Animation slideInFromLeft, slideInFromRight;
    private TableRow cartDetailsQuantityRow, cartDetailsPriceRow, cartDetailsSavingsRow,
    cartDetailsScanItSavingsRow, cartDetailsTotalRow, cartListDetailsQuantityRowOne,
    cartListDetailsQuantityRowTwo, cartListDetailsPriceRowOne, cartListDetailsPriceRowTwo,
    cartListDetailsSavingsRowOne, cartListDetailsSavingsRowTwo, cartListDetailsScanItSavingsRowOne,
    cartListDetailsScanItSavingsRowTwo, cartListDetailsTotalRowOne, cartListDetailsTotalRowTwo;
    private List<ItemVo> filteredItems;
    /**
     * Names which of the two detail panels is in front: false for panel one, true for panel two.
     * The slide animations flip it when they start.
     */
    private boolean isSecondCartCurrentView;
    /**
     * Set through setIncomingRequestFrom3DTouch; the next onResume then resets the screen chrome
     * instead of reopening the stored detail view, and clears the flag.
     */
    private boolean incomingRequestFrom3DTouch = false;
    /**
     * True from onItemAdded until CartCloseRunnable runs; while set, cart fetches and
     * showCartList(false) do not replace the just-added panel with the list.
     */
    private Boolean isDelayDetailsRunning = false;
    private AlertDialog cartItemDeleteGLDialog;
    private CheckoutConfirmationDialog checkoutConfirmationDialog;
    private WalletDialog cartItemDeleteDialog;
    /**
     * currentIndex indexes itemVos and is the position removed on a successful delete;
     * currentFilteredListItem indexes filteredItems and drives the previous/next arrows.
     */
    private int currentIndex, currentFilteredListItem;
    /**
     * UPC sent with the last add_item item master request, matched against the response so that
     * only that item's image and description reach the panel.
     */
    private String addItemUPC;
    /**
     * Holds whatever value was last passed to enableDeleteButton. The remove dialog opens only
     * while it is false, which the click handlers arrange by calling enableDeleteButton(false)
     * just before.
     */
    private boolean isOperationRunning = false;
    /**
     * Guards against starting a second swipe while a slide animation is still running; it is
     * cleared at the end of the animation or straight away when no move is possible.
     */
    private boolean isCartItemSwitching = false;
    /**
     * Item master results reused when cart items are rebuilt or a new item is added. It stays null
     * until the first item master response arrives, and the shopping_cart lookup replaces it while
     * add_item lookups append to it.
     */
    List<ItemMasterVO> itemsCollection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance, and therefore its fields, across configuration changes;
        // the view is still inflated again.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.cart_content, container, false);

        // Make the flag as false on Activity creation
        isShowingView();

        cartCloseRunnable = new CartCloseRunnable();
        callbackHandler = new Handler(this);
        // Plain handler used only for the delayed re-enabling of the list in enableCartList.
        mHandler = new Handler();
        itemVos = new ArrayList<>();
        isSecondCartCurrentView = false;

        // Shared by the add, remove and wait messages; handleMessage dismisses it through
        // dismissDialog at the start of every response.
        progressDialog = new ProgressDialog(getActivity(), R.style.progressDialogStyle);

        // DatabaseHelper instance creation for offline items
        databaseHelper = new DatabaseHelper(getActivity());

        // View
        viewFlipper = (ViewFlipper) view.findViewById(R.id.cart_content_viewflipper);

        // Progress Bar
        progressBar = (ProgressBar) view.findViewById(R.id.cart_content_cart_update_progress_bar);
        Utility.getProgressBar(progressBar, getActivity());

        previous = (ImageView) view.findViewById(R.id.cart_list_details_previous);
        next = (ImageView) view.findViewById(R.id.cart_list_details_next);
        cancel = (ImageView) view.findViewById(R.id.cart_list_details_cancel);

        checkoutDisableImageView = (ImageView) view.findViewById(R.id.cart_content_checkout_layout_disable_imageview);

        // Cart details view elements
        cartListView = (ListView) view.findViewById(R.id.cart_content_listview);
        cartDetailsAlertText = (TextView) view.findViewById(R.id.cart_details_alert_text);
        cartDetailsBottleDeposit = (TextView) view.findViewById(R.id.cart_details_bottle_deposit);
        cartDetailsItemDescText = (TextView) view.findViewById(R.id.cart_details_item_text);

        cartDetailsQuantityTitle = (TextView) view.findViewById(R.id.cart_details_quantity_title);
        cartDetailsQuantityText = (TextView) view.findViewById(R.id.cart_details_quantity_textview);

        cartDetailsPriceTitle = (TextView) view.findViewById(R.id.cart_details_price_title);
        cartDetailsPriceText = (TextView) view.findViewById(R.id.cart_details_price_textview);

        cartDetailsSavingsTitle = (TextView) view.findViewById(R.id.cart_details_savings_title);
        cartDetailsSavingsText = (TextView) view.findViewById(R.id.cart_details_savings_textview);

        cartDetailsTotalTitle = (TextView) view.findViewById(R.id.cart_details_total_title);
        cartDetailsTotalText = (TextView) view.findViewById(R.id.cart_details_total_textview);

        cartDetailsScanitSavingsTitle = (TextView) view.findViewById(R.id.cart_details_scanit_savings_title);
        cartDetailsScanitSavingsText = (TextView) view.findViewById(R.id.cart_details_scanit_savings_textview);

        cartDetailsQuantityRow = (TableRow) view.findViewById(R.id.cart_details_quantity_row);
        cartDetailsPriceRow = (TableRow) view.findViewById(R.id.cart_details_price_row);
        cartDetailsSavingsRow = (TableRow) view.findViewById(R.id.cart_details_savings_row);
        cartDetailsScanItSavingsRow = (TableRow) view.findViewById(R.id.cart_details_scanit_savings_row);
        cartDetailsTotalRow = (TableRow) view.findViewById(R.id.cart_details_total_row);

        quantityDivider = view.findViewById(R.id.cart_details_quantity_divider);
        totalDivider = view.findViewById(R.id.cart_details_total_divider);

        // Cart List View Elements
        cartListDetailsOneLayout = (LinearLayout) view.findViewById(R.id.cart_list_details_one);
        cartListDetailsTwoLayout = (LinearLayout) view.findViewById(R.id.cart_list_details_two);
        cartDetailsItem = (LinearLayout) view.findViewById(R.id.cart_details_item);

        cartListDetailsAlertTextOne = (TextView) view.findViewById(R.id.cart_list_details_alert_text_one);
        cartListDetailsAlertTextTwo = (TextView) view.findViewById(R.id.cart_list_details_alert_text_two);
        cartListDetailsBottleDepositOne = (TextView) view.findViewById(R.id.cart_list_details_bottle_deposit_one);
        cartListDetailsBottleDepositTwo = (TextView) view.findViewById(R.id.cart_list_details_bottle_deposit_two);

        cartListDetailsItemDescOne = (TextView) view.findViewById(R.id.cart_list_details_item_description_one);
        cartListDetailsItemDescTwo = (TextView) view.findViewById(R.id.cart_list_details_item_description_two);

        cartListDetailsQuantityTextOne = (TextView) view.findViewById(R.id.cart_list_details_quantity_textview_one);
        cartListDetailsQuantityTextTwo = (TextView) view.findViewById(R.id.cart_list_details_quantity_textview_two);

        cartListDetailsPriceTextOne = (TextView) view.findViewById(R.id.cart_list_details_price_textview_one);
        cartListDetailsPriceTextTwo = (TextView) view.findViewById(R.id.cart_list_details_price_textview_two);

        cartListDetailsSavingsTextOne = (TextView) view.findViewById(R.id.cart_list_details_savings_textview_one);
        cartListDetailsSavingsTextTwo = (TextView) view.findViewById(R.id.cart_list_details_savings_textview_two);

        cartListDetailsScanItSavingsTextOne = (TextView) view.findViewById(R.id.cart_list_details_scanit_savings_textview_one);
        cartListDetailsScanItSavingsTextTwo = (TextView) view.findViewById(R.id.cart_list_details_scanit_savings_textview_two);

        carTListDetailsTotalTextOne = (TextView) view.findViewById(R.id.cart_list_details_total_textview_one);
        carTListDetailsTotalTextTwo = (TextView) view.findViewById(R.id.cart_list_details_total_textview_two);

        // Both delete icons, one per detail panel, route to onClick, which deletes the item at
        // currentIndex.
        cartListDeleteImageOne = (ImageView) view.findViewById(R.id.cart_list_details_quantity_delete_one);
        cartListDeleteImageOne.setOnClickListener(this);
        cartListDeleteImageTwo = (ImageView) view.findViewById(R.id.cart_list_details_quantity_delete_two);

        cartItemImage = (ImageView) view.findViewById(R.id.item_image);
        cartItemImageTwo = (ImageView) view.findViewById(R.id.item_image_two);
        cartDetailImage = (ImageView) view.findViewById(R.id.item_image_cart_detail);

        cartListDeleteImageTwo.setOnClickListener(this);

        cartListDetailsQuantityRowOne = (TableRow) view.findViewById(R.id.cart_list_details_quantity_row_one);
        cartListDetailsQuantityRowTwo = (TableRow) view.findViewById(R.id.cart_list_details_quantity_row_two);
        cartListDetailsPriceRowOne = (TableRow) view.findViewById(R.id.cart_list_details_price_row_one);
        cartListDetailsPriceRowTwo = (TableRow) view.findViewById(R.id.cart_list_details_price_row_two);
        cartListDetailsSavingsRowOne = (TableRow) view.findViewById(R.id.cart_list_details_savings_row_one);
        cartListDetailsSavingsRowTwo = (TableRow) view.findViewById(R.id.cart_list_details_savings_row_two);
        cartListDetailsScanItSavingsRowOne = (TableRow) view.findViewById(R.id.cart_list_details_scanit_savings_row_one);
        cartListDetailsScanItSavingsRowTwo = (TableRow) view.findViewById(R.id.cart_list_details_scanit_savings_row_two);
        cartListDetailsTotalRowOne = (TableRow) view.findViewById(R.id.cart_list_details_total_row_one);
        cartListDetailsTotalRowTwo = (TableRow) view.findViewById(R.id.cart_list_details_total_row_two);

        cartBottomBarParent = view.findViewById(R.id.cart_bottom_bar);
        cartBottomBar = (LinearLayout) cartBottomBarParent.findViewById(R.id.cart_content_checkout_layout);

        quantityDividerOne = view.findViewById(R.id.cart_list_details_quantity_divider_one);
        quantityDividerTwo = view.findViewById(R.id.cart_list_details_quantity_divider_two);
        totalDividerOne = view.findViewById(R.id.cart_list_details_total_divider_one);
        totalDividerTwo = view.findViewById(R.id.cart_list_details_total_divider_two);

        cartCheckOut = (Button) view.findViewById(R.id.cart_content_checkout);

        cartBottomBarSavingsTitle = (TextView) view.findViewById(R.id.cart_bottom_bar_savings_title);
        cartBottomBarTotalTitle = (TextView) view.findViewById(R.id.cart_bottom_bar_total_title);
        cartTotal = (TextView) view.findViewById(R.id.cart_content_total_textview);
        cartSavings = (TextView) view.findViewById(R.id.cart_content_savings_textview);
        // Cart details view elements ends here

        // View flip Animation
        slideInFromLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_left);
        // At the start of the animation the flag flips to name the panel now sliding in; at the
        // end the other panel is hidden and the swipe lock is released, so only one panel stays
        // visible between swipes.
        slideInFromLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isSecondCartCurrentView = !isSecondCartCurrentView;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.logInfo(TAG, "for sonar onAnimationRepeat");

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // For example, sliding panel two over panel one sets isSecondCartCurrentView true
                // at start, so panel one is hidden at the end.
                if (isSecondCartCurrentView)
                    cartListDetailsOneLayout.setVisibility(View.GONE);
                else cartListDetailsTwoLayout.setVisibility(View.GONE);
                isCartItemSwitching = false;
            }
        });

        slideInFromRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        slideInFromRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isSecondCartCurrentView = !isSecondCartCurrentView;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.logInfo(TAG, "for sonar AnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (isSecondCartCurrentView)
                    cartListDetailsOneLayout.setVisibility(View.GONE);
                else cartListDetailsTwoLayout.setVisibility(View.GONE);

                isCartItemSwitching = false;
            }
        });

        // The previous arrow acts like a right swipe and the next arrow like a left swipe, both
        // handled in onClick.
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        cartCheckOut.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // The adapter is given the itemVos list itself, so the list on screen follows every change
        // made to that list once notifyDataSetChanged runs.
        cartListAdapter = new CartListAdapter(getActivity(), itemVos);
        cartListView.setAdapter(cartListAdapter);
        cartListView.setOnItemClickListener(this);
        cartListView.setOnItemLongClickListener(this);

        cartListLayout = (RelativeLayout) view.findViewById(R.id.cart_list_container);
        cartDetailsLayout = (RelativeLayout) view.findViewById(R.id.cart_details);
        cartEmptyLayout = (RelativeLayout) view.findViewById(R.id.cart_empty);
        cartSetAsideLayout = (LinearLayout) view.findViewById(R.id.cart_set_aside_layout);
        cartSetAsideText = (TextView) view.findViewById(R.id.cart_set_aside_text);
        cartTabTitleTextView = (TextView) view.findViewById(R.id.cart_tab_title_textview);
        cartEmptyTextOne = (TextView) view.findViewById(R.id.cart_empty_text_one);
        cartEmptyTextTwo = (TextView) view.findViewById(R.id.cart_empty_text_two);
        cartEmptyTextThree = (TextView) view.findViewById(R.id.cart_empty_text_three);
        // The string resource contains markup, so it is converted with Html.fromHtml instead of
        // set as plain text.
        cartEmptyTextTwo.setText(Html.fromHtml(getResources().getString(R.string.cart_empty_text_two)));

        // The empty state stays on screen until the first cart response or add result replaces it.
        showEmptyCart();

        // Each detail panel gets its own swipe listener: a right swipe moves to the previous
        // product and a left swipe to the next.
        cartListDetailsOneLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                super.onSwipeRight();
                itemSwipeRight();
            }

            public void onSwipeLeft() {
                super.onSwipeLeft();
                itemSwipeLeft();
            }
        });

        cartListDetailsTwoLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                super.onSwipeRight();
                itemSwipeRight();
            }

            public void onSwipeLeft() {
                super.onSwipeLeft();
                itemSwipeLeft();
            }
        });

        return view;
    }

    /**
     * Moves the detail screen to the previous product in filteredItems by filling the hidden panel
     * and sliding it in from the left. Calls made while an animation is running are ignored.
     */
    public void itemSwipeRight() {

        // Takes the swipe lock; the listeners of slideInFromLeft release it when the animation
        // ends.
        if (!isCartItemSwitching) {
            isCartItemSwitching = true;
        } else return;

        // The previous arrow is visible only when an earlier product exists. When it is hidden,
        // the else branch releases the lock because no animation will start.
        if (previous.getVisibility() == View.VISIBLE) {

            // Resets the shared animation so it can be started again on whichever panel comes in
            // next.
            slideInFromLeft.reset();

            tagCartNavigation(true);

            if (next.getVisibility() == View.INVISIBLE) {
                next.setVisibility(View.VISIBLE);
            }

            // The arrow is hidden before the decrement: at index 1 the move lands on index 0, the
            // first product, so there is nothing further back.
            if (currentFilteredListItem == 1) {
                previous.setVisibility(View.INVISIBLE);
            } else {
                previous.setVisibility(View.VISIBLE);
            }

            // Only after this decrement does currentFilteredListItem point at the product now
            // shown.
            currentFilteredListItem--;

            ItemVo currentVo = filteredItems.get(currentFilteredListItem);
            // Keeps currentIndex on the first itemVos entry with this UPC, since deletes and
            // onPause work with itemVos positions rather than filtered ones.
            this.currentIndex = findIndexOfOriginalItem(currentVo);

            // Whichever panel is hidden receives the new product and slides in. Its visibility is
            // set before the data so that the panel is laid out when startAnimation runs.
            if ((cartListDetailsTwoLayout.getVisibility() == View.GONE) && (cartListDetailsOneLayout.getVisibility() == View.VISIBLE)) {
                cartListDetailsTwoLayout.setVisibility(View.VISIBLE);
                setSecondCartListDetails(currentFilteredListItem);
                cartListDetailsTwoLayout.startAnimation(slideInFromLeft);
                cartListDetailsTwoLayout.bringToFront();
            } else if ((cartListDetailsTwoLayout.getVisibility() == View.VISIBLE) && (cartListDetailsOneLayout.getVisibility() == View.GONE)) {
                // Here panel one comes in; panel two is hidden by the animation listener when the
                // slide ends.
                cartListDetailsOneLayout.startAnimation(slideInFromLeft);
                cartListDetailsOneLayout.setVisibility(View.VISIBLE);
                setFirstCartListDetails(currentFilteredListItem);
                cartListDetailsOneLayout.bringToFront();
            }

            // Keeps the close button above whichever panel was just brought to the front.
            cancel.bringToFront();

        } else isCartItemSwitching = false;
    }

    /**
     * Moves the detail screen to the next product in filteredItems, sliding the hidden panel in
     * from the right; it mirrors itemSwipeRight.
     */
    public void itemSwipeLeft() {

        if (!isCartItemSwitching) {
            isCartItemSwitching = true;
        } else return;

        if (next.getVisibility() == View.VISIBLE) {

            slideInFromRight.reset();

            tagCartNavigation(false);

            if (previous.getVisibility() == View.INVISIBLE) {
                previous.setVisibility(View.VISIBLE);
            }

            // With 4 products and the current index at 2, the move lands on index 3, the last
            // product, so the next arrow is hidden.
            if (currentFilteredListItem == filteredItems.size() - 2) {
                next.setVisibility(View.INVISIBLE);
            } else {
                next.setVisibility(View.VISIBLE);
            }

            currentFilteredListItem++;

            ItemVo currentVo = filteredItems.get(currentFilteredListItem);
            // As in itemSwipeRight, currentIndex tracks the first itemVos entry with the shown
            // UPC.
            this.currentIndex = findIndexOfOriginalItem(currentVo);

            // Starts the animation before making the panel visible; in either branch the listener
            // hides the other panel once the slide ends.
            if ((cartListDetailsTwoLayout.getVisibility() == View.GONE) && (cartListDetailsOneLayout.getVisibility() == View.VISIBLE)) {
                cartListDetailsTwoLayout.startAnimation(slideInFromRight);
                setSecondCartListDetails(currentFilteredListItem);
                cartListDetailsTwoLayout.setVisibility(View.VISIBLE);
                cartListDetailsTwoLayout.bringToFront();
            } else if ((cartListDetailsTwoLayout.getVisibility() == View.VISIBLE) && (cartListDetailsOneLayout.getVisibility() == View.GONE)) {
                cartListDetailsOneLayout.startAnimation(slideInFromRight);
                setFirstCartListDetails(currentFilteredListItem);
                cartListDetailsOneLayout.setVisibility(View.VISIBLE);
                cartListDetailsOneLayout.bringToFront();
            }

            // Keeps the close button on top after bringing the incoming panel forward.
            cancel.bringToFront();
        } else isCartItemSwitching = false;
    }

    /**
     * Returns the position of the first itemVos entry whose display UPC matches exactly, with no
     * trimming, or -1 when none does.
     */
    public int findIndexOfOriginalItem(ItemVo vo) {
        int i = 0;
        for (ItemVo itemVo : itemVos) {
            if (itemVo.getDisplayUpc().contentEquals(vo.getDisplayUpc())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Writes ShowingView = 0 into the private "pref" preferences that onPause and onResume use to
     * remember whether the detail screen was open.
     */
    private void isShowingView() {
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("ShowingView", 0);
        editor.apply();
    }

    public Boolean getDelayDetailsRunning() {
        return isDelayDetailsRunning;
    }

    /**
     * True when the ViewFlipper is showing the detail screen rather than the list.
     */
    public boolean isItemDetailScreenOpen() {
        return viewFlipper.getDisplayedChild() == CART_LIST_DETAILS_VIEW;
    }

    /**
     * Flips back to the list child and then restores the title, bottom bar and checkout button
     * hidden by showIndividualItem.
     */
    public void closeItemDetailScreen() {
        viewFlipper.showPrevious();
        itemDetailsScreenCloseReset();
    }

    /**
     * Casts the host to HomeScreen, so this fragment relies on being attached to that activity.
     */
    private void itemDetailsScreenCloseReset() {
        ((HomeScreen) getActivity()).showTutorialIcon(true);
        cartTabTitleTextView.setText(R.string.cart_tab_title);
        cartBottomBar.setVisibility(View.VISIBLE);
        checkoutDisableImageView.setVisibility(View.GONE);
        cartCheckOut.setEnabled(true);
    }

    /**
     * Keeps the host as the listener for session, multi-user and checkout events. If the host does
     * not implement CartDrawerEventListener the error is logged and the field stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            cartDrawerEventListener = (CartDrawerEventListener) activity;
        } catch (Exception e) {
            Logger.logError(TAG, "ERROR : " + e);
        }
    }

    /**
     * Restores the detail screen if the fragment was paused while showing it. onStop has already
     * flipped back to the list, so showDetailView flips forward again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Getting value from the SharedPreferences
        SharedPreferences sharedPref = this.getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // ShowingView holds the ViewFlipper child recorded by onPause; 1 means the detail screen
        // was open.
        if (sharedPref.getInt("ShowingView", 0) == 1) {
            int selectedIndex = sharedPref.getInt("currentIndex", 0);
            // For a 3D touch entry the detail screen is not reopened, and only the list chrome is
            // restored.
            if (incomingRequestFrom3DTouch) {
                itemDetailsScreenCloseReset();
            } else {
                showDetailView(selectedIndex);
            }
            // The flag applies to a single resume and is cleared here.
            incomingRequestFrom3DTouch = false;
        }
    }

    /**
     * Records which ViewFlipper child was displayed, and the itemVos position of the detail item
     * when it was the detail screen, so that onResume can reopen it.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stores value to the SharedPreferences
        SharedPreferences sharedPref = this.getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putInt("ShowingView", viewFlipper.getDisplayedChild());
        // currentIndex is stored only for the detail screen; otherwise the last stored value stays
        // in the preferences but is not read, because ShowingView is then 0.
        if (viewFlipper.getDisplayedChild() == 1)
            ed.putInt("currentIndex", currentIndex);
        ed.apply();
    }

    /**
     * Leaves the detail screen whenever the fragment stops, flipping back to the list and
     * re-enabling checkout; onResume brings the detail screen back using the state saved in
     * onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (viewFlipper.getDisplayedChild() == CART_LIST_DETAILS_VIEW) {
            viewFlipper.showPrevious();
            checkoutDisableImageView.setVisibility(View.GONE);
            cartCheckOut.setEnabled(true);
        }
    }

    /**
     * Receives the result of the checkout barcode scan started from onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 998 is the request code passed to startActivityForResult for the checkout scan; other
        // codes and non-OK results are ignored.
        if (requestCode == 998) {
            if (resultCode == Activity.RESULT_OK) {
                String checkoutBarcode = data.getStringExtra("barcode");
                // The scanned code must equal the checkout_barcode string resource exactly; a
                // missing or different code logs an invalid scan and shows the error dialog
                // instead of checking out.
                if (checkoutBarcode != null && checkoutBarcode.equals(getResources().getString(R.string.checkout_barcode))) {
                    tagCheckoutBarcodeScanned(true);
                    cartDrawerEventListener.checkout(false);
                } else {
                    showCheckoutErrorDialog();
                }
            }
        }
    }

    public void setIncomingRequestFrom3DTouch() {
        incomingRequestFrom3DTouch = true;
    }

    /**
     * Opens the detail screen for the itemVos entry at index. It relies on filteredItems having
     * already been built by removeDuplicates, since the index is mapped to a filtered position
     * before any panel is filled.
     */
    private void showDetailView(int index) {
        if ((itemVos != null) && !itemVos.isEmpty()) {
            // Positions outside 0..size-1 are logged and ignored, leaving the list on screen.
            if ((index >= 0) && (index <= (itemVos.size() - 1))) {
                // Cancels any CartCloseRunnable queued on callbackHandler so a pending close does
                // not fire over the detail screen.
                removeCallBacks();
                ((HomeScreen) getActivity()).clearAllButtons();
                ((HomeScreen) getActivity()).showTutorialIcon(false);
                currentIndex = index;

                ItemVo currentVo = itemVos.get(index);
                // getIndex compares trimmed UPCs and returns 0 when no match is found, so an
                // unmatched item opens on the first product.
                this.currentFilteredListItem = getIndex(currentVo);

                // With a single product both arrows are hidden and the method returns straight
                // after showing it.
                if (filteredItems.size() == 1) {
                    previous.setVisibility(View.INVISIBLE);
                    next.setVisibility(View.INVISIBLE);
                    showIndividualItem(currentFilteredListItem);
                    return;
                }

                // Example with 3 products: position 0 shows only next, position 2 only previous,
                // and position 1 shows both arrows.
                if (currentFilteredListItem == 0) {
                    previous.setVisibility(View.INVISIBLE);
                    next.setVisibility(View.VISIBLE);
                } else if (currentFilteredListItem == filteredItems.size() - 1) {
                    next.setVisibility(View.INVISIBLE);
                    previous.setVisibility(View.VISIBLE);
                } else {
                    if (next.getVisibility() == View.INVISIBLE)
                        next.setVisibility(View.VISIBLE);
                    if (previous.getVisibility() == View.INVISIBLE)
                        previous.setVisibility(View.VISIBLE);
                }

                showIndividualItem(currentFilteredListItem);
            } else {
                Logger.logError(TAG, "This should not happen since the items are zero and navigating to Details View");
            }
        } else Logger.logError(TAG, "Items are Empty, why navigating to Details View again.");
    }

    /**
     * Removes pending CartCloseRunnable posts from callbackHandler only; posts made on
     * cartListLayout by onItemAdded are not affected.
     */
    public void removeCallBacks() {
        if (callbackHandler != null && cartCloseRunnable != null)
            callbackHandler.removeCallbacks(cartCloseRunnable);
    }

    /**
     * Number of unit entries in itemVos as of the last adapter refresh, so each unit of a product
     * is counted separately.
     */
    public int getCartItemsCount() {
        return cartItemsCount;
    }

    /**
     * Starts a scan add: the progress dialog stays up until handleMessage receives the
     * AddItemResponse on callbackHandler.
     */
    public void addItem(String code, Symbology symbology) {
        // Show progress dialog
        showProgressDialog(getResources().getString(R.string.dialog_adding_item_progress_message));
        // Stores the code in AppSettings before the request is sent.
        AppSettings.getInstance().setLastScannedUPC(code);
        MobileCommerce.getInstance().addItem(code, symbology, callbackHandler);
    }

    /**
     * Non-cancelable, so the user cannot dismiss it; it stays up until dismissDialog runs.
     */
    private void showProgressDialog(String progressMessage) {
        progressDialog.setMessage(progressMessage);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Asks the user to confirm removal of the itemVos entry at position, using an AlertDialog when
     * Utility.isGL() is true and a WalletDialog otherwise. Online items are removed on the server
     * and taken out of itemVos later by handleRemoveItemResponse using currentIndex, so callers
     * set currentIndex to the same position first. Offline items are deleted locally straight
     * away.
     */
    private void showRemoveItemConfirmDialog(final boolean isLongTap, final int position) {
        try {
            // Callers disable the delete buttons just before, which sets this flag false and lets
            // the dialog open.
            if (!isOperationRunning) {
                if (Utility.isGL()) {
                    // Closes any earlier removal dialog so that two confirmations never stack.
                    dismissCartItemDeleteDialog();
                    cartItemDeleteGLDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.dialog_remove_item_cart_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_yes, (dialog, which) -> {
                        dialog.dismiss();
                        // Show progress dialog
                        showProgressDialog(getResources().getString(R.string.dialog_remove_item_progress_message));
                        // Offline placeholders exist only in the local database, so they skip the
                        // server call.
                        if (!itemVos.get(position).isOfflineItem()) {
                            // Without a connection the delete buttons are re-enabled, the progress
                            // dialog is closed, and the connection dialog is shown; the item stays
                            // in the cart.
                            if (Utility.isInternetConnected(getActivity())) {
                                if (position > -1) {
                                    cartListView.setEnabled(false);
                                    ItemVo vo = itemVos.get(position);
                                    Logger.logInfo(TAG, "Deleting.... Index : " + position + " ID : " + vo.getItemId() + ", Desc : " + vo.getDescription());
                                    // Disables the list until the response, and enableCartList
                                    // re-enables it 2 seconds after any message. The
                                    // RemoveItemResponse arrives on callbackHandler.
                                    MobileCommerce.getInstance().removeItem(vo.getItemId(), callbackHandler);
                                }
                                tagDelete(isLongTap);
                            } else {
                                enableDeleteButton(true);
                                dismissDialog();
                                GenericDialogs.getInstance().showScanItMobileDialog(getActivity(), null);
                            }

                            // Clears the age-restricted flag when the item being removed carries
                            // the ID-required message; checkAgeRestricted sets it again on the
                            // next successful cart fetch if a remaining item still carries it.
                            if (itemVos.get(position).getItemMessage() != null) {
                                if ("ID required at checkout.".equalsIgnoreCase(itemVos.get(position).getItemMessage())) {
                                    Utility.setIsAgeRestricted(false, getActivity());
                                }
                            }
                        } else {
                            // Offline entries are removed by display UPC from the database and by
                            // position from itemVos, and the empty state is shown when nothing is
                            // left.
                            enableDeleteButton(true);
                            OfflineDatabaseHelper.deleteEntry(databaseHelper, itemVos.get(position).getDisplayUpc());
                            itemVos.remove(position);
                            notifyCartListAdapter();
                            if (itemVos.isEmpty()) {
                                showEmptyCart();
                                AXAAnalytics.uploadScreenshot("Empty cart Screen");
                            }
                            dismissDialog();
                        }

                    }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            enableDeleteButton(true);
                        }
                    }).create();

                    cartItemDeleteGLDialog.show();
                } else {
                    // The WalletDialog reports the choice as a message: what 0 confirms the
                    // removal and what 1 cancels it.
                    dismissCartItemDeleteDialog();
                    (cartItemDeleteDialog = new WalletDialog(getActivity(), null, getString(R.string.dialog_remove_item_cart_message), getString(R.string.dialog_yes),
                    getString(R.string.dialog_no), new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            cartItemDeleteDialog.dismiss();
                            // The confirm branch repeats the AlertDialog logic, except that the
                            // progress dialog is shown only once a connection is confirmed.
                            if (msg.what == 0) {
                                if (!itemVos.get(position).isOfflineItem()) {
                                    // When offline, only the delete buttons are re-enabled and the
                                    // connection dialog is shown; the item is kept.
                                    if (Utility.isInternetConnected(getActivity())) {
                                        // Show progress dialog
                                        showProgressDialog(getResources().getString(R.string.dialog_remove_item_progress_message));
                                        if (position > -1) {
                                            cartListView.setEnabled(false);
                                            ItemVo vo = itemVos.get(position);
                                            Logger.logInfo(TAG, "Deleting.... Index : " + position + " ID : " + vo.getItemId() + ", Desc : " + vo.getDescription());
                                            MobileCommerce.getInstance().removeItem(vo.getItemId(), callbackHandler);
                                        }
                                        tagDelete(isLongTap);
                                    } else {
                                        enableDeleteButton(true);
                                        GenericDialogs.getInstance().showScanItMobileDialog(getActivity(), null);
                                    }
                                    // Same rule as the AlertDialog path: removing an ID-required
                                    // item clears the age-restricted flag.
                                    if (itemVos.get(position).getItemMessage() != null) {
                                        if ("ID required at checkout.".equalsIgnoreCase(itemVos.get(position).getItemMessage())) {
                                            Utility.setIsAgeRestricted(false, getActivity());
                                        }
                                    }
                                } else {
                                    // The offline placeholder is removed locally at once, with no
                                    // progress dialog.
                                    enableDeleteButton(true);
                                    OfflineDatabaseHelper.deleteEntry(databaseHelper, itemVos.get(position).getDisplayUpc());
                                    itemVos.remove(position);
                                    notifyCartListAdapter();
                                    if (itemVos.isEmpty()) {
                                        showEmptyCart();
                                        AXAAnalytics.uploadScreenshot("Empty cart Screen");
                                    }
                                }
                                return true;
                            } else if (1 == msg.what) {
                                // The cancel choice re-enables the delete buttons so that another
                                // removal can start.
                                cartItemDeleteDialog.dismiss();
                                enableDeleteButton(true);
                                return true;
                            }
                            // Message codes other than 0 and 1 are reported as unhandled.
                            return false;
                        }
                    })))
                    .setCancelable(true);
                    cartItemDeleteDialog.show();
                }
            }
        } catch (Exception e) {
            // A failure while building or showing the dialog re-enables the delete buttons.
            enableDeleteButton(true);
        } catch (Error e) {
            // Errors are swallowed without re-enabling the delete button
        }
    }

    /**
     * Dismisses and forgets whichever removal dialog is showing; a dialog that is not showing
     * keeps its reference.
     */
    public void dismissCartItemDeleteDialog() {
        if (cartItemDeleteGLDialog != null && cartItemDeleteGLDialog.isShowing()) {
            cartItemDeleteGLDialog.dismiss();
            cartItemDeleteGLDialog = null;
        }
        if (cartItemDeleteDialog != null && cartItemDeleteDialog.isShowing()) {
            cartItemDeleteDialog.dismiss();
            cartItemDeleteDialog = null;
        }
    }

    /**
     * Logs an invalid checkout scan to analytics, then tells the user the scanned barcode was
     * wrong, using the dialog style selected by Utility.isGL().
     */
    private void showCheckoutErrorDialog() {
        tagCheckoutBarcodeScanned(false);
        if (Utility.isGL()) {
            new AlertDialog.Builder(getActivity())
            .setTitle(R.string.dialog_title_error)
            .setMessage(R.string.dialog_checkout_wrong_barcode)
            .setCancelable(false)
            .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create()
            .show();
        } else {
            GenericDialogs.showAlertDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.dialog_checkout_wrong_barcode), false);
        }
    }

    /**
     * Shows the checkout confirmation once; a second request while it is visible is logged and
     * dropped.
     */
    private void showCheckoutConfirmationDialog() {
        if (checkoutConfirmationDialog != null && checkoutConfirmationDialog.isShowing()) {
            Logger.logError(TAG, "Checkout Confirmation Already Showing.");
            return;
        }
        checkoutConfirmationDialog = new CheckoutConfirmationDialog(getActivity(), new CheckoutDialogCallBack() {
            @Override
            public void onCheckoutClicked() {
                // Passes the total and savings exactly as displayed in the bottom bar, so these
                // values reflect the last successful cart fetch.
                cartDrawerEventListener.checkoutWithCartData(false, false, cartTotal.getText().toString(), cartSavings.getText().toString(),"0");
                Logger.logInfo(TAG, "Checkout Clicked...");
            }

            @Override
            public void onCancelClicked() {
                Logger.logInfo(TAG, "Checkout Cancel Clicked...");
            }
        });
        checkoutConfirmationDialog.setListener(cartDrawerEventListener);
        checkoutConfirmationDialog.show();
        AXAAnalytics.uploadScreenshot("Checkout Button Click Screen");
    }

    /**
     * Lets the host close the checkout confirmation if it is visible.
     */
    public void hideCheckoutDialog() {
        if (checkoutConfirmationDialog != null && checkoutConfirmationDialog.isShowing()) {
            checkoutConfirmationDialog.dismiss();
        }
    }

    /**
     * Re-enables the list 2 seconds after it is called, and handleMessage calls it on every
     * response, undoing the disabling done by updateCart and by server removals.
     */
    private void enableCartList() {
        if (mHandler == null) return;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cartListView != null) {
                    cartListView.setEnabled(true);
                }
            }
        }, 2000);
    }

    /**
     * Single entry point for the responses of the cart, add, remove, item master, Wi-Fi and batch
     * upload calls. Under the Handler.Callback contract, true means the message needs no further
     * handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Every response first closes the progress dialog and schedules the list to be re-enabled,
        // whatever its type.
        dismissDialog();
        enableCartList();
        // Skips all processing only when there is no activity and the fragment is not added.
        if ((getActivity() == null) && (!isAdded())) {
            return false;
        }
        if (msg.obj != null) {
            if (msg.obj instanceof AddItemResponse) {
                // handleAddItemResponse returns true only when the item came back null, so that
                // case is reported as unhandled and every other add result as handled.
                return !handleAddItemResponse(msg);
            } else if (msg.obj instanceof GetShoppingCartResponse) {
                handleShoppingCartResponse(msg);
                return true;
            } else if (msg.obj instanceof GetItemMasterResponse) {
                handleItemMasterResponse(msg);
                return true;
            } else if (msg.obj instanceof RemoveItemResponse) {
                // handleRemoveItemResponse returns true only when currentIndex was out of range,
                // which is reported as unhandled here.
                return !handleRemoveItemResponse(msg);
            } else if (msg.obj instanceof WifiStatus) {
                // Wi-Fi status falls through to the common tail, so the delete buttons are
                // re-enabled and false is returned.
                handleWifiStatusResponse(msg);
            }

            // Batch upload results arrive wrapped in an InternalBaseResponse and are unwrapped
            // before dispatch.
            if (msg.obj instanceof InternalBaseResponse) {
                InternalBaseResponse internalBaseResponse = (InternalBaseResponse) msg.obj;
                if (internalBaseResponse.getResponse() instanceof AddMultipleItemResponse) {
                    handleAddMultipleItemResponse(internalBaseResponse);
                }
            }
        }
        // Messages not returned early above, including those with a null obj, re-enable the delete
        // buttons.
        enableDeleteButton(true);
        return false;
    }

    /**
     * Handles the result of the offline batch upload. On success the per-item alerts are shown and
     * the offline database is cleared; on failure the stored scans are kept for a later attempt.
     */
    private void handleAddMultipleItemResponse(InternalBaseResponse internalBaseResponse) {
        AddMultipleItemResponse response = (AddMultipleItemResponse) internalBaseResponse.getResponse();
        if (response.isSuccess()) {
            // OfflineUploadAlerts is given this fragment as its OfflineAlertFinishEvent, so its
            // onComplete refreshes the cart after the alerts.
            showOfflineSuccessAlert(response);
            // Clear offline items, if any as they are successfully uploaded to Server
            try {
                // A failure while clearing is only logged, so the stored scans stay in the
                // database.
                OfflineDatabaseHelper.clearOfflineDatabase(databaseHelper);
                Logger.logInfo(TAG, response.getMessage() + "\n Offline Database cleared");
            } catch (Exception e) {
                Logger.logDebug(TAG, "ERROR : " + e);
            }
        } else {
            // Failed
            showOfflineFailedAlert();
        }
    }

    /**
     * On ASSOCIATED, Utility.setIP runs and a connected toast is shown; SSID_NOT_VISIBLE shows a
     * different toast; other statuses are ignored.
     */
    private void handleWifiStatusResponse(Message msg) {
        WifiStatus status = (WifiStatus) msg.obj;
        if (status == WifiStatus.ASSOCIATED) {
            Utility.setIP(getActivity());
            Utility.showLongToast(getActivity(), getResources().getString(R.string.toast_wifi_connected));
        } else if (status == WifiStatus.SSID_NOT_VISIBLE) {
            Utility.showLongToast(getActivity(), getResources().getString(R.string.toast_wifi_not_visible));
        }
    }

    /**
     * Applies a remove result. On success the entry at currentIndex is dropped from itemVos and
     * the cart is refetched; errors go to the listener or to a dialog. Returns true only when
     * currentIndex falls outside the cart, which also skips the closing steps at the end.
     */
    private boolean handleRemoveItemResponse(Message msg) {
        RemoveItemResponse removeItemResponse = (RemoveItemResponse) msg.obj;
        if (removeItemResponse.isSuccess()) {
            // A delete made from the detail screen returns the user to the list with the bottom
            // bar and checkout restored.
            if (viewFlipper.getDisplayedChild() == CART_LIST_DETAILS_VIEW) {
                viewFlipper.showPrevious();
                cartBottomBar.setVisibility(View.VISIBLE);
                checkoutDisableImageView.setVisibility(View.GONE);
                cartCheckOut.setEnabled(true);
                cartTabTitleTextView.setText(R.string.cart_tab_title_info);
            }
            Logger.logInfo(TAG, "Deleted From Position " + currentIndex);

            // Bounds check against cartItemsCount: with 3 entries, indexes 0 to 2 are removed,
            // while 3 returns true with no change.
            if ((currentIndex >= 0) && (currentIndex <= (cartItemsCount - 1)))
                itemVos.remove(currentIndex);
            else return true;

            // Refreshes cartItemsCount before the empty check below reads it.
            notifyCartListAdapter();

            if (cartItemsCount == 0) {
                showEmptyCart();
                AXAAnalytics.uploadScreenshot("Empty cart Screen");
            }

            ((HomeScreen) getActivity()).showTutorialIcon(true);
            // Refetches the cart so totals and filteredItems reflect the removal.
            updateCart();
        } else if (removeItemResponse.getResponseStatus() == ResponseStatus.INVALID_USER_SESSION) {
            // Error paths re-enable the delete buttons before handing off, so the user can try
            // again.
            enableDeleteButton(true);
            cartDrawerEventListener.onCartInvalidUserSession();
        } else if (removeItemResponse.getResponseStatus() == ResponseStatus.DEVICE_TRIP_OUT_OF_CONTEXT) {
            // DEVICE_TRIP_OUT_OF_CONTEXT is reported to the host as multiple users.
            enableDeleteButton(true);
            cartDrawerEventListener.onCartMultipleUsers();
        } else if (removeItemResponse.getResponseStatus() == ResponseStatus.SERVER_ERROR ||
                removeItemResponse.getResponseStatus() == ResponseStatus.SERVER_EXCEPTION ||
                removeItemResponse.getResponseStatus() == ResponseStatus.SERVER_TIMEOUT) {
            // Server error, exception and timeout share the connection-error dialog; the response
            // status code and message are logged to analytics.
            enableDeleteButton(true);
            GenericDialogs.getInstance().showConnectionError(getActivity(), callbackHandler, false);
            AXAAnalytics.logEvent("connection_error", "connection_error_remove_item", Utility.getAnalyticsHashMap(removeItemResponse.getResponseStatus().code(), removeItemResponse.getResponseStatus().msg()));
        } else {
            enableDeleteButton(true);
            GenericDialogs.getInstance().showGenericErrorDialog(getActivity(), removeItemResponse.getResponseStatus());
            AXAAnalytics.logEvent("connection_error", "connection_error_remove_item", Utility.getAnalyticsHashMap(removeItemResponse.getResponseStatus().code(), removeItemResponse.getResponseStatus().msg()));
        }

        // All paths except the out-of-range return end on the cart list, with pending close posts
        // removed and the just-added panel closed.
        removeCallBacks();
        closeCartDetailsView();
        showCartList(true);
        return false;
    }

    /**
     * Applies a cart fetch: updates the totals, rebuilds itemVos from the server list plus stored
     * offline scans, starts an item master lookup, and rebuilds filteredItems. Errors go to the
     * host listener or to a dialog.
     */
    private void handleShoppingCartResponse(Message msg) {
        GetShoppingCartResponse getShoppingCartResponse = (GetShoppingCartResponse) msg.obj;
        // The progress bar shown by updateCart is hidden whatever the outcome.
        progressBar.setVisibility(View.GONE);
        enableDeleteButton(true);
        if (getShoppingCartResponse.isSuccess()) {

            // Totals are only overwritten when present, so a missing value keeps the previous
            // text.
            if (getShoppingCartResponse.getNetTotalWithTax() != null) {
                cartTotal.setText(getShoppingCartResponse.getNetTotalWithTax());

            }
            if (getShoppingCartResponse.getTotalSavings() != null) {
                cartSavings.setText(getShoppingCartResponse.getTotalSavings());
            }

            if ((getShoppingCartResponse.getItemVos() != null) &&
                    (!getShoppingCartResponse.getItemVos().isEmpty())) {

                // The server list replaces itemVos in place, keeping the same list object the
                // adapter holds.
                itemVos.clear();

                // Reuse item master images and descriptions already fetched
                itemVos.addAll(checkImageFromItemMaster(getShoppingCartResponse.getItemVos()));
                // The barcode list is built before offline items are appended below, so the lookup
                // covers server items only; its response arrives later as a shopping_cart
                // GetItemMasterResponse.
                callItemMasterService(itemVos);
                // Runs on the server items only; offline placeholders carry no item message.
                checkAgeRestricted(getShoppingCartResponse.getItemVos());
                // Offline placeholders are appended after the server items, so they appear at the
                // end of the list.
                addOfflineItemsToCart();
                notifyCartListAdapter();

                // While the just-added panel timer runs, the list is not brought forward;
                // CartCloseRunnable shows it later.
                if (!isDelayDetailsRunning) {
                    Logger.logInfo(TAG, "Cart Fetch Complete, refresh list");
                    updateListAndTotals();
                }

                // Filter multiple Items
                removeDuplicates();

                // Enable the ListView
                cartListView.setEnabled(true);
            } else {
                // With no server items, only the stored offline scans are shown; an empty database
                // gives the empty cart state with a count of 0.
                if (itemVos != null) {
                    itemVos.clear();
                }
                if (OfflineDatabaseHelper.getDatabaseCount(databaseHelper) == 0) {
                    cartItemsCount = 0;
                    showEmptyCart();
                    AXAAnalytics.uploadScreenshot("Empty cart Screen");
                } else {
                    addOfflineItemsToCart();
                    notifyCartListAdapter();

                    // Enable the ListView
                    cartListView.setEnabled(true);
                }
            }
        } else if (getShoppingCartResponse.getResponseStatus() == ResponseStatus.INVALID_USER_SESSION) {
            // INVALID_USER_SESSION and DEVICE_TRIP_OUT_OF_CONTEXT are passed to the host listener
            // with no dialog here.
            cartDrawerEventListener.onCartInvalidUserSession();
        } else if (getShoppingCartResponse.getResponseStatus() == ResponseStatus.DEVICE_TRIP_OUT_OF_CONTEXT) {
            cartDrawerEventListener.onCartMultipleUsers();
        } else if (getShoppingCartResponse.getResponseStatus() == ResponseStatus.SERVER_ERROR ||
                getShoppingCartResponse.getResponseStatus() == ResponseStatus.SERVER_EXCEPTION ||
                getShoppingCartResponse.getResponseStatus() == ResponseStatus.SERVER_TIMEOUT) {
            GenericDialogs.getInstance().showConnectionError(getActivity(), callbackHandler, false);
            AXAAnalytics.logEvent("connection_error", "connection_error_cart", Utility.getAnalyticsHashMap(getShoppingCartResponse.getResponseStatus().code(), getShoppingCartResponse.getResponseStatus().msg()));
        } else {
            GenericDialogs.getInstance().showGenericErrorDialog(getActivity(), getShoppingCartResponse.getResponseStatus());
            AXAAnalytics.logEvent("connection_error", "connection_error_cart", Utility.getAnalyticsHashMap(getShoppingCartResponse.getResponseStatus().code(), getShoppingCartResponse.getResponseStatus().msg()));
        }
    }

    /**
     * Applies item master data. For add_item it fills the just-added panel and appends the record
     * to itemsCollection; for other service types it copies images and descriptions into itemVos
     * by position and replaces itemsCollection. Any exception is logged at debug level and the
     * response is dropped.
     */
    private void handleItemMasterResponse(Message msg) {

        try {
            GetItemMasterResponse getItemMasterResponse = (GetItemMasterResponse) msg.obj;
            progressBar.setVisibility(View.GONE);
            if (getItemMasterResponse.isSuccess()) {
                if ((getItemMasterResponse.getItemVos() != null) &&
                        !getItemMasterResponse.getItemVos().isEmpty()) {
                    List<ItemMasterVO> listItemVos = getItemMasterResponse.getItemVos();
                    // The service type is the one set by callItemMasterService: "add_item" for a
                    // single scan and "shopping_cart" for the whole cart.
                    if (getItemMasterResponse.getServiceType().equalsIgnoreCase("add_item")) {

                        // Results that arrive after the just-added panel has closed are discarded,
                        // including for the cache.
                        if (isCartDetailsView) {
                            for (int i = 0; i < listItemVos.size(); i++) {

                                ItemMasterVO vo = listItemVos.get(i);

                                Logger.logError(TAG, "Item Image URL :" + vo.getItemUrl());
                                Logger.logError(TAG, " Local : " + addItemUPC + " : " + vo.getItemUPC());
                                Logger.logError(TAG, "Item Long description :" + vo.getItemLongDesc());
                                Logger.logError(TAG, "Item Short description :" + vo.getItemShortDesc());

                                // Matching is by containment, so a result UPC of "12345678905"
                                // matches a scanned "012345678905"; only the first match is used.
                                if (vo.getItemUPC().contains(addItemUPC)) {
                                    // Thumb Nail Image
                                    Utility.setThumbNail(cartDetailImage, vo.getItemUrl());

                                    // productDescription holds the long description and
                                    // productLongDesription the short one, so the long text is
                                    // preferred and the short one is the fallback.
                                    String productDescription = vo.getItemLongDesc();
                                    String productLongDesription = vo.getItemShortDesc();
                                    if (!TextUtils.isEmpty(productDescription)) {
                                        cartDetailsItemDescText.setText(productDescription);
                                    } else if (TextUtils.isEmpty(productDescription) && !TextUtils.isEmpty(productLongDesription)) {
                                        cartDetailsItemDescText.setText(productLongDesription);
                                    }

                                    // Adds the record to the cache so that later cart rebuilds
                                    // reuse its image and text.
                                    itemsCollection.add(vo);
                                    break;
                                }
                            }
                        }
                    } else {
                        // existingItemList is the same list object as itemVos, so updates below
                        // land directly in the list the adapter shows.
                        List<ItemVo> existingItemList = itemVos;
                        Logger.logError(TAG, "Items size : " + listItemVos.size());

                        // Results are paired with cart entries by position, so they are applied
                        // only when the counts match; with offline placeholders appended the
                        // counts differ and nothing is changed.
                        if (existingItemList.size() != listItemVos.size()) {
                            return;
                        }
                        for (int i = 0; i < listItemVos.size(); i++) {
                            ItemMasterVO itemMasterVO = listItemVos.get(i);
                            Logger.logError(TAG, "Item loop : " + i);
                            Logger.logError(TAG, "Item UPC : " + itemMasterVO.getItemUPC() + " loop : " + i);
                            if (!TextUtils.isEmpty(itemMasterVO.getItemUrl())) {
                                // Stops once the index reaches the cart size.
                                if (existingItemList.size() == i) {
                                    break;
                                }
                                // Copies the URL and both descriptions only when the entry at the
                                // same position contains the result UPC; other entries keep their
                                // current values.
                                if (existingItemList.get(i).getDisplayUpc().contains(itemMasterVO.getItemUPC())) {
                                    existingItemList.get(i).setItemUrl(itemMasterVO.getItemUrl());
                                    existingItemList.get(i).setItemLongDesc(itemMasterVO.getItemLongDesc());
                                    existingItemList.get(i).setShortDesc(itemMasterVO.getItemShortDesc());
                                }
                                Logger.logError(TAG, "Item Url : " + itemMasterVO.getItemUrl());
                            }
                        }
                        // The whole response becomes the new cache, replacing any add_item records
                        // appended before.
                        itemsCollection = listItemVos;
                        itemVos = existingItemList;
                        notifyCartListAdapter();
                    }
                } else {
                    Logger.logError(TAG, "Item master service response is null");
                    AXAAnalytics.logEvent("item_master", "item_master_webservice_fail", null);
                }
            } else {
                Logger.logError(TAG, "Item master service failure");
                AXAAnalytics.logEvent("item_master", "item_master_webservice_fail", null);
            }

        } catch (Exception e) {
            Logger.logDebug(TAG, "Response handle exception: ");
        }
    }

    /**
     * Fills each item from the first cached record that has an image URL and whose UPC the item's
     * display UPC contains, copying the URL and both descriptions. Mutates and returns the same
     * list, unchanged when the cache is null.
     */
    private List<ItemVo> checkImageFromItemMaster(List<ItemVo> items) {
        Logger.logError(TAG, "Items size : " + items.size());

        if (itemsCollection == null) {
            return items;
        }

        for (int index = 0; index < items.size(); index++) {
            for (ItemMasterVO itemMasterVo : itemsCollection) {
                if (!TextUtils.isEmpty(itemMasterVo.getItemUrl())) {
                    // Records without an image URL are skipped, so a product known only by its
                    // description is not filled here.
                    if (items.get(index).getDisplayUpc().contains(itemMasterVo.getItemUPC())) {
                        items.get(index).setItemUrl(itemMasterVo.getItemUrl());
                        items.get(index).setItemLongDesc(itemMasterVo.getItemLongDesc());
                        items.get(index).setShortDesc(itemMasterVo.getItemShortDesc());
                        break;
                    }
                    Logger.logError(TAG, "Item Url : " + itemMasterVo.getItemUrl());
                }
            }
            Logger.logDebug(TAG, "Item loop : " + index);
        }
        return items;
    }

    /**
     * Returns the first cached image URL whose record UPC is contained in displayUPC, or an empty
     * string when there is no cache or no match; the caller then shows the default drawable.
     */
    private String getImageUrlFromItemMasterCollection(String displayUPC) {

        if (itemsCollection == null) {
            return "";
        }

        String itemMasterImageUrl = "";
        for (ItemMasterVO itemMasterVo : itemsCollection) {
            if (!TextUtils.isEmpty(itemMasterVo.getItemUrl())) {
                if (displayUPC.contains(itemMasterVo.getItemUPC())) {
                    itemMasterImageUrl = itemMasterVo.getItemUrl();
                    break;
                }
                Logger.logError(TAG, "Item Url : " + itemMasterVo.getItemUrl());
            }
        }

        return itemMasterImageUrl;
    }

    /**
     * Same lookup as the image URL version but keyed on a non-empty long description; an empty
     * result makes the caller fall back to the cart description. The local variable holds a
     * description despite its name.
     */
    private String getDescripionFromItemMasterCollection(String displayUPC) {

        if (itemsCollection == null) {
            return "";
        }

        String itemMasterImageUrl = "";
        for (ItemMasterVO itemMasterVo : itemsCollection) {
            if (!TextUtils.isEmpty(itemMasterVo.getItemLongDesc())) {
                if (displayUPC.contains(itemMasterVo.getItemUPC())) {
                    itemMasterImageUrl = itemMasterVo.getItemLongDesc();
                    break;
                }

                Logger.logError(TAG, "Item long description : " + itemMasterVo.getItemLongDesc());
            }
        }

        return itemMasterImageUrl;
    }

    /**
     * Sets the age-restricted flag if any item carries the ID-required message; it never clears
     * it. Shows a wait dialog for the scan and closes it on the last element, so the list passed
     * in must be non-empty.
     */
    private void checkAgeRestricted(List<ItemVo> vos) {
        showProgressDialog(getString(R.string.wallet_please_wait));
        for (int index = 0; index < vos.size(); index++) {
            ItemVo vo = vos.get(index);

            if (vo.getItemMessage() != null) {
                if ("ID required at checkout.".equalsIgnoreCase(vo.getItemMessage())) {
                    Utility.setIsAgeRestricted(true, getActivity());
                }
            }

            // The dismissal only happens at the last index; with an empty list the wait dialog
            // would stay until the next dismissDialog call.
            if (index == vos.size() - 1) {
                dismissDialog();
            }

        }
    }

    /**
     * Appends one placeholder per stored offline scan to itemVos and refreshes the adapter; it
     * does not check for placeholders already present.
     */
    private void addOfflineItemsToCart() {
        AddMultipleItemRequest addMultipleItemRequest = OfflineDatabaseHelper.getOfflineItems(databaseHelper);
        if (addMultipleItemRequest != null && (addMultipleItemRequest.getItems() != null)) {
            for (int i = 0; i < addMultipleItemRequest.getItems().size(); i++) {
                ScannedItems scannedItem = (ScannedItems) addMultipleItemRequest.getItems().get(i);
                // Placeholders use the barcode as both description and display UPC, have an empty
                // final price that the total calculations treat as 0, and are flagged offline so
                // that taps skip the detail screen and removal deletes them locally.
                ItemVo vo = new ItemVo();
                vo.setDescription(scannedItem.getBarCode());
                vo.setFinalPrice("");
                vo.setDisplayUpc(scannedItem.getBarCode());
                vo.setOfflineItem(true);
                itemVos.add(vo);
            }
            notifyCartListAdapter();
        }
    }

    /**
     * Appends a placeholder for only the newest stored offline scan, the last element of the
     * stored request; nothing is added when the database is empty.
     */
    public void addLastOfflineItemToCart() {
        AddMultipleItemRequest addMultipleItemRequest = OfflineDatabaseHelper.getOfflineItems(databaseHelper);
        if (((addMultipleItemRequest != null) && (addMultipleItemRequest.getItems() != null)) && (!addMultipleItemRequest.getItems().isEmpty())) {
            ScannedItems scannedItem = (ScannedItems) addMultipleItemRequest.getItems().get(addMultipleItemRequest.getItems().size() - 1);
            if (scannedItem != null) {
                ItemVo vo = new ItemVo();
                vo.setDescription(scannedItem.getBarCode());
                vo.setFinalPrice("");
                vo.setDisplayUpc(scannedItem.getBarCode());
                vo.setOfflineItem(true);
                itemVos.add(vo);
                notifyCartListAdapter();
            }
        }
    }

    /**
     * Keeps cartItemsCount equal to itemVos.size() before the adapter redraws; changes to itemVos
     * go through here so that both stay in step.
     */
    private void notifyCartListAdapter() {
        cartItemsCount = itemVos.size();
        cartListAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a scan add result to the just-added panel or the set-aside message, then refreshes
     * the cart or first uploads stored offline scans. Returns true only when the server reported
     * success but returned no item.
     */
    private boolean handleAddItemResponse(Message msg) {
        AddItemResponse addItemResponse = (AddItemResponse) msg.obj;
        if (addItemResponse.isSuccess()) {
            ItemVo returnedVo = addItemResponse.getItemVo();
            // When return vo is null, there will be scan it error message
            if (returnedVo == null) {
                // Shows the set-aside panel with the scan-again text.
                cartDetailsItem.setVisibility(View.VISIBLE);
                showSetAside(String.valueOf(getText(R.string.scan_view_scan_again)));
                return true;
            } else {
                // Logs the outcome by bucket; other buckets are only logged, with no change to the
                // screen.
                tagAddItemResult(addItemResponse.getResponseStatus(), addItemResponse.getItemVo().getItemBucket());

                if (returnedVo.getItemBucket() == ItemBucket.OK) {
                    cartDetailsItem.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    cartTabTitleTextView.setText(R.string.cart_tab_title_info);

                    // Starts the add_item lookup; its response may later replace the image and
                    // description set below from the cache.
                    callItemMasterService(returnedVo.getDisplayUpc());

                    if (returnedVo.getItemMessage() != null) {
                        cartDetailsAlertText.setVisibility(View.VISIBLE);
                        cartDetailsAlertText.setText(returnedVo.getItemMessage());

                        // Marks the trip as age-restricted when the item carries the ID-required
                        // message; other messages are only displayed.
                        if ("ID required at checkout.".equalsIgnoreCase(returnedVo.getItemMessage())) {
                            Utility.setIsAgeRestricted(true, getActivity());
                        }
                        AXAAnalytics.uploadScreenshot("Age Restricted Screen");
                    } else {
                        cartDetailsAlertText.setVisibility(View.GONE);
                    }

                    // getBottleDepositText is expected to be non-null; an empty string hides the
                    // deposit line.
                    if (!returnedVo.getBottleDepositText().isEmpty()) {
                        cartDetailsBottleDeposit.setVisibility(View.VISIBLE);
                        cartDetailsBottleDeposit.setText(returnedVo.getBottleDepositText());
                    } else cartDetailsBottleDeposit.setVisibility(View.GONE);

                    // Check the available image from item master collection
                    String itemImageUrl = getImageUrlFromItemMasterCollection(returnedVo.getDisplayUpc());
                    String productDescription = getDescripionFromItemMasterCollection(returnedVo.getDisplayUpc());

                    // An empty cached URL shows the bundled default image instead of loading a
                    // thumbnail.
                    if(itemImageUrl.isEmpty()) // add local image
                        cartDetailImage.setImageDrawable(getResources().getDrawable(R.drawable.defaultimg));
                    else Utility.setThumbNail(cartDetailImage, itemImageUrl);

                    cartDetailsItemDescText.setVisibility(View.VISIBLE);
                    if (productDescription.isEmpty())
                        cartDetailsItemDescText.setText(returnedVo.getDescription());
                    else cartDetailsItemDescText.setText(productDescription);

                    quantityDivider.setVisibility(View.VISIBLE);
                    cartDetailsQuantityRow.setVisibility(View.VISIBLE);

                    // The added unit is not in itemVos yet, so one is added: with two units
                    // already in the cart the panel shows 3. The cart fetch started below brings
                    // the new unit into itemVos.
                    int count = findItemCount(returnedVo.getDisplayUpc());
                    cartDetailsQuantityText.setText(String.valueOf(count + 1));

                    // Expects at least three display entries: index 0 fills the price row, index 1
                    // the savings row and index 2 the scan-it savings row.
                    List<DisplayItems> displayItems = returnedVo.getDisplayItems();

                    // The savings row is shown only when the value is present and differs from
                    // "$0.00".
                    if ((displayItems.get(1).getValue() != null) &&
                            (!displayItems.get(1).getValue().equals(zeroPrice))) {
                        cartDetailsSavingsText.setText(displayItems.get(1).getValue());
                        cartDetailsSavingsRow.setVisibility(View.VISIBLE);
                    } else cartDetailsSavingsRow.setVisibility(View.GONE);

                    if ((displayItems.get(2).getValue() != null) &&
                            (!displayItems.get(2).getValue().equals(zeroPrice))) {
                        cartDetailsScanitSavingsText.setText(displayItems.get(2).getValue());
                        cartDetailsScanItSavingsRow.setVisibility(View.VISIBLE);
                    } else cartDetailsScanItSavingsRow.setVisibility(View.GONE);

                    // The price row and its divider appear only when some savings apply, so the
                    // user sees price, savings and total together; otherwise only the total is
                    // shown.
                    if (((displayItems.get(1).getValue() != null) &&
                            (!displayItems.get(1).getValue().equals(zeroPrice))) ||
                            (((displayItems.get(2).getValue() != null) &&
                            (!displayItems.get(2).getValue().equals(zeroPrice))))) {
                        totalDivider.setVisibility(View.VISIBLE);
                        cartDetailsPriceRow.setVisibility(View.VISIBLE);
                        cartDetailsPriceText.setText(displayItems.get(0).getValue());
                    } else {
                        totalDivider.setVisibility(View.GONE);
                        cartDetailsPriceRow.setVisibility(View.GONE);
                    }

                    cartDetailsTotalRow.setVisibility(View.VISIBLE);

                    // The total shows the net price when scan-it savings apply and the final price
                    // otherwise.
                    if ((displayItems.get(2).getValue() != null) &&
                            (!displayItems.get(2).getValue().equals(zeroPrice)))
                        cartDetailsTotalText.setText(returnedVo.getNetPrice());
                    else cartDetailsTotalText.setText(returnedVo.getFinalPrice());

                    // With no stored offline scans the panel timer starts and the cart is
                    // refetched at once; otherwise addMultipleItem uploads the stored scans first,
                    // and onComplete does both afterwards unless a checkout is pending.
                    if (OfflineDatabaseHelper.getDatabaseCount(databaseHelper) == 0) {
                        onItemAdded();
                        updateCart();
                    } else {
                        addMultipleItem();
                    }
                } else if (returnedVo.getItemBucket() == ItemBucket.SET_ASIDE) {
                    // Records the set-aside state and shows the item's message in place of item
                    // details.
                    Utility.setIsSetAside(true, getActivity());
                    showSetAside(returnedVo.getItemMessage());
                    // Stored offline scans are still uploaded after a set-aside result; with none
                    // stored, nothing further is requested.
                    if (OfflineDatabaseHelper.getDatabaseCount(databaseHelper) > 0) {
                        addMultipleItem();
                    }
                }
            }
        } else if (addItemResponse.getResponseStatus() == ResponseStatus.DEVICE_TRIP_OUT_OF_CONTEXT) {
            cartDrawerEventListener.onCartMultipleUsers();
        } else if (addItemResponse.getResponseStatus() == ResponseStatus.INVALID_USER_SESSION) {
            cartDrawerEventListener.onCartInvalidUserSession();
        } else if (addItemResponse.getResponseStatus() == ResponseStatus.SERVER_ERROR ||
                addItemResponse.getResponseStatus() == ResponseStatus.SERVER_EXCEPTION ||
                addItemResponse.getResponseStatus() == ResponseStatus.SERVER_TIMEOUT) {
            Logger.logError(TAG, "Server Error or TimeOut or Exception");
            GenericDialogs.getInstance().showConnectionError(getActivity(), callbackHandler, false);
            AXAAnalytics.logEvent("connection_error", "connection_error_add_item", Utility.getAnalyticsHashMap(addItemResponse.getResponseStatus().code(), addItemResponse.getResponseStatus().msg()));
        } else {
            GenericDialogs.getInstance().showGenericErrorDialog(getActivity(), addItemResponse.getResponseStatus());
            AXAAnalytics.logEvent("connection_error", "connection_error_add_item", Utility.getAnalyticsHashMap(addItemResponse.getResponseStatus().code(), addItemResponse.getResponseStatus().msg()));
        }
        return false;
    }

    /**
     * Closes the progress dialogs only while the host activity is alive; offlineProgress is kept
     * open while the upload timer is still running.
     */
    private void dismissDialog() {
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // The offline dialog is left up until the CountDownTimer's onFinish, which calls this
            // method again.
            if ((offlineProgress != null) && offlineProgress.isShowing()) {
                if (!isOfflineTimerRunning)
                    offlineProgress.dismiss();
            }
        } else Logger.logError(TAG, "Activity is finishing");
    }

    /**
     * Fills the panel currently in front and flips to the detail screen, hiding the bottom bar and
     * disabling checkout behind an overlay image until the screen is closed.
     */
    private void showIndividualItem(int index) {
        // The front panel is the one the next swipe will slide over, so that panel is the one
        // filled here.
        if (isSecondCartCurrentView)
            setSecondCartListDetails(index);
        else setFirstCartListDetails(index);

        cartTabTitleTextView.setText(R.string.cart_tab_title);
        cartBottomBar.setVisibility(View.GONE);
        viewFlipper.showNext();
        checkoutDisableImageView.setVisibility(View.VISIBLE);
        cartCheckOut.setEnabled(false);
    }

    /**
     * Fills detail panel two with the product at filteredItems[index]. Quantity and money values
     * are summed over every itemVos unit with the same UPC. Only OK-bucket items are filled; other
     * buckets leave the panel as it was.
     */
    private void setSecondCartListDetails(int index) {
        ItemVo cartDetailVo = filteredItems.get(index);

        if (cartDetailVo.getItemBucket() == ItemBucket.OK) {
            if (cartDetailVo.getItemMessage() != null) {
                cartListDetailsAlertTextTwo.setVisibility(View.VISIBLE);
                cartListDetailsAlertTextTwo.setText(cartDetailVo.getItemMessage());
            } else {
                cartListDetailsAlertTextTwo.setVisibility(View.GONE);
            }

            // The deposit line shows the summed deposit of all units: three units with a deposit
            // of 0.10 each give 0.30 before Utility.round formats it.
            if (!cartDetailVo.getBottleDepositText().isEmpty()) {
                cartListDetailsBottleDepositTwo.setVisibility(View.VISIBLE);

                String totalBottleDeposit = Utility.round(calculateTotalBottleDeposit(cartDetailVo));
                cartListDetailsBottleDepositTwo.setText("*Includes $"+totalBottleDeposit+" Bottle Deposit");
            } else
                cartListDetailsBottleDepositTwo.setVisibility(View.GONE);

            quantityDividerTwo.setVisibility(View.VISIBLE);

            Logger.logError(TAG, "Item position : " + index);

            Utility.setThumbNail(cartItemImageTwo, cartDetailVo.getItemUrl());

            Logger.logError(TAG, "Long desc: " + cartDetailVo.getItemLongDesc() + "Short desc : " + cartDetailVo.getShortDesc());

            cartListDetailsItemDescTwo.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(cartDetailVo.getItemLongDesc())) {
                cartListDetailsItemDescTwo.setText(cartDetailVo.getItemLongDesc().trim());
            } else if ((TextUtils.isEmpty(cartDetailVo.getItemLongDesc())) && !TextUtils.isEmpty(cartDetailVo.getShortDesc())) {
                cartListDetailsItemDescTwo.setText(cartDetailVo.getShortDesc().trim());
            } else {
                cartListDetailsItemDescTwo.setText(cartDetailVo.getDescription().trim());
            }

            cartListDetailsQuantityRowTwo.setVisibility(View.VISIBLE);

            // Quantity is the number of itemVos entries with exactly this UPC.
            int count = findItemCount(cartDetailVo.getDisplayUpc());
            cartListDetailsQuantityTextTwo.setText(String.valueOf(count));

            List<DisplayItems> displayItemList = cartDetailVo.getDisplayItems();

            // Visibility depends on this unit's display value, while the text shows the savings
            // summed across all units of the product.
            if ((displayItemList.get(1).getValue() != null) &&
                    (!displayItemList.get(1).getValue().equals(zeroPrice))) {

                // Example: two units saving "$0.50" each display as "$" followed by Utility.round
                // of 1.0.
                cartListDetailsSavingsTextTwo.setText(String.valueOf("$" + Utility.round(calculateTotalSavings(cartDetailVo))));
                cartListDetailsSavingsRowTwo.setVisibility(View.VISIBLE);
            } else
                cartListDetailsSavingsRowTwo.setVisibility(View.GONE);

            // Scan-it savings show the single display value of this unit, not a sum across units.
            if ((displayItemList.get(2).getValue() != null) &&
                    (!displayItemList.get(2).getValue().equals(zeroPrice))) {
                cartListDetailsScanItSavingsTextTwo.setText(displayItemList.get(2).getValue());
                cartListDetailsScanItSavingsRowTwo.setVisibility(View.VISIBLE);
            } else
                cartListDetailsScanItSavingsRowTwo.setVisibility(View.GONE);

            // As on the just-added panel, the price row appears only when either kind of savings
            // is non-zero; it shows the summed regular prices.
            if (((displayItemList.get(1).getValue() != null) &&
                    (!displayItemList.get(1).getValue().equals(zeroPrice))) ||
                    ((displayItemList.get(2).getValue() != null) &&
                    (!displayItemList.get(2).getValue().equals(zeroPrice)))) {
                totalDividerTwo.setVisibility(View.VISIBLE);
                cartListDetailsPriceRowTwo.setVisibility(View.VISIBLE);
                cartListDetailsPriceTextTwo.setText(String.valueOf("$" + Utility.round(calculateTotalPrice(cartDetailVo))));
            } else {
                totalDividerTwo.setVisibility(View.GONE);
                cartListDetailsPriceRowTwo.setVisibility(View.GONE);
            }

            cartListDetailsTotalRowTwo.setVisibility(View.VISIBLE);
            // The total is the sum of the final prices of every unit of this product; offline
            // placeholders contribute 0.
            carTListDetailsTotalTextTwo.setText(String.valueOf("$" + Utility.round(calculateTotal(cartDetailVo))));

        }
    }

    /**
     * Fills detail panel one the same way setSecondCartListDetails fills panel two, using the
     * panel-one views.
     */
    private void setFirstCartListDetails(int index) {
        ItemVo cartDetailVo = filteredItems.get(index);

        if (cartDetailVo.getItemBucket() == ItemBucket.OK) {
            if (cartDetailVo.getItemMessage() != null) {
                cartListDetailsAlertTextOne.setVisibility(View.VISIBLE);
                cartListDetailsAlertTextOne.setText(cartDetailVo.getItemMessage());
            } else {
                cartListDetailsAlertTextOne.setVisibility(View.GONE);
            }

            if (!cartDetailVo.getBottleDepositText().isEmpty()) {
                cartListDetailsBottleDepositOne.setVisibility(View.VISIBLE);

                String totalBottleDeposit = Utility.round(calculateTotalBottleDeposit(cartDetailVo));
                cartListDetailsBottleDepositOne.setText("*Includes $"+totalBottleDeposit+" Bottle Deposit");
            } else cartListDetailsBottleDepositOne.setVisibility(View.GONE);

            quantityDividerOne.setVisibility(View.VISIBLE);
            cartListDetailsQuantityRowOne.setVisibility(View.VISIBLE);

            Logger.logError(TAG, "Item position : " + index);
            int count = findItemCount(cartDetailVo.getDisplayUpc());
            cartListDetailsQuantityTextOne.setText(String.valueOf(count));

            Utility.setThumbNail(cartItemImage, cartDetailVo.getItemUrl());

            cartListDetailsItemDescOne.setVisibility(View.VISIBLE);

            Logger.logError(TAG, "Long description : " + cartDetailVo.getItemLongDesc() + ": Short description : " + cartDetailVo.getShortDesc());

            if (!TextUtils.isEmpty(cartDetailVo.getItemLongDesc())) {
                cartListDetailsItemDescOne.setText(cartDetailVo.getItemLongDesc().trim());
            } else if ((TextUtils.isEmpty(cartDetailVo.getItemLongDesc())) && !TextUtils.isEmpty(cartDetailVo.getShortDesc())) {
                cartListDetailsItemDescOne.setText(cartDetailVo.getShortDesc().trim());
            } else {
                cartListDetailsItemDescOne.setText(cartDetailVo.getDescription().trim());
            }

            List<DisplayItems> displayItemList = cartDetailVo.getDisplayItems();

            if ((displayItemList.get(1).getValue() != null) &&
                    (!displayItemList.get(1).getValue().equals(zeroPrice))) {
                cartListDetailsSavingsTextOne.setText(String.valueOf("$" + Utility.round(calculateTotalSavings(cartDetailVo))));
                cartListDetailsSavingsRowOne.setVisibility(View.VISIBLE);
            } else cartListDetailsSavingsRowOne.setVisibility(View.GONE);

            if ((displayItemList.get(2).getValue() != null) &&
                    (!displayItemList.get(2).getValue().equals(zeroPrice))) {
                cartListDetailsScanItSavingsTextOne.setText(displayItemList.get(2).getValue());
                cartListDetailsScanItSavingsRowOne.setVisibility(View.VISIBLE);
            } else
                cartListDetailsScanItSavingsRowOne.setVisibility(View.GONE);

            if (((displayItemList.get(1).getValue() != null) &&
                    (!displayItemList.get(1).getValue().equals(zeroPrice))) ||
                    (((displayItemList.get(2).getValue() != null) &&
                    (!displayItemList.get(2).getValue().equals(zeroPrice))))) {
                totalDividerOne.setVisibility(View.VISIBLE);
                cartListDetailsPriceRowOne.setVisibility(View.VISIBLE);
                cartListDetailsPriceTextOne.setText(String.valueOf("$" + Utility.round(calculateTotalPrice(cartDetailVo))));
            } else {
                totalDividerOne.setVisibility(View.GONE);
                cartListDetailsPriceRowOne.setVisibility(View.GONE);
            }

            cartListDetailsTotalRowOne.setVisibility(View.VISIBLE);
            carTListDetailsTotalTextOne.setText(String.valueOf("$" + Utility.round(calculateTotal(cartDetailVo))));
        }
    }


    /**
     * Counts itemVos entries whose display UPC equals itemUPC exactly, with no trimming; an empty
     * cart gives 0.
     */
    public int findItemCount(String itemUPC) {
        int count = 0;
        if (!itemVos.isEmpty()) {
            for (ItemVo vo : itemVos) {
                if (vo.getDisplayUpc().contentEquals(itemUPC)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Shows the progress bar and disables the list, then requests the cart; the
     * GetShoppingCartResponse arrives on callbackHandler, and the list is re-enabled 2 seconds
     * after any response.
     */
    public void updateCart() {
        progressBar.setVisibility(View.VISIBLE);
        if (cartListView != null) {
            cartListView.setEnabled(false);
        }
        MobileCommerce.getInstance().getShoppingCart(callbackHandler);
    }

    /**
     * Empties itemVos in place, hands the same list to the adapter, and zeroes the count without
     * showing the empty state.
     */
    public void clearCart() {
        itemVos.clear();
        cartListAdapter.setItems(itemVos);
        cartListAdapter.notifyDataSetChanged();
        cartItemsCount = 0;
    }

    /**
     * Shows the just-added item panel in place of the list and hides the totals, then starts the
     * timer after which CartCloseRunnable closes the panel.
     */
    private void onItemAdded() {
        cartCheckOut.setVisibility(View.INVISIBLE);
        cartDetailsLayout.setVisibility(View.VISIBLE);
        cartEmptyLayout.setVisibility(View.GONE);
        cartSetAsideLayout.setVisibility(View.GONE);
        cartListLayout.setVisibility(View.GONE);
        isCartDetailsView = true;
        cartBottomBarSavingsTitle.setVisibility(View.INVISIBLE);
        cartBottomBarTotalTitle.setVisibility(View.INVISIBLE);
        cartSavings.setVisibility(View.INVISIBLE);
        cartTotal.setVisibility(View.INVISIBLE);

        // Removing the earlier post first means a fresh scan restarts the full timeout instead of
        // inheriting the remaining time of the previous one.
        cartListLayout.removeCallbacks(cartCloseRunnable);
        cartListLayout.postDelayed(cartCloseRunnable, Constants.CART_CLOSE_TIME_OUT);
        // While this is true, cart refreshes keep the panel on screen instead of showing the list.
        isDelayDetailsRunning = true;
    }

    /**
     * Shows the empty state and resets both totals to the cart_tab_amount text. Any exception
     * while updating the views is logged instead of thrown.
     */
    public void showEmptyCart() {
        try {

            cartDetailsLayout.setVisibility(View.GONE);
            cartEmptyLayout.setVisibility(View.VISIBLE);

            cartSetAsideLayout.setVisibility(View.GONE);
            cartListLayout.setVisibility(View.GONE);
            cartSetAsideText.setText("");
            cartCheckOut.setVisibility(View.INVISIBLE);
            // Resets both totals so that an emptied cart does not show the old amounts.
            cartSavings.setText(getResources().getString(R.string.cart_tab_amount));
            cartTotal.setText(getResources().getString(R.string.cart_tab_amount));

            isCartDetailsView = false;
        } catch (Exception e) {
            Logger.logError(TAG, "Error : " + e);
        }
    }

    /**
     * Reports the next arrow's state, which is visible only when a later product exists on the
     * detail screen.
     */
    public Boolean isNextVisible() {
        return (next.getVisibility() == View.VISIBLE);
    }

    public Boolean isPrevVisible() {
        return (previous.getVisibility() == View.VISIBLE);
    }

    public Boolean isBothArrowsVisible() {
        return (previous.getVisibility() == View.VISIBLE) && (next.getVisibility() == View.VISIBLE);
    }

    /**
     * Reuses the details layout to show only a message, hiding the item block and the totals, and
     * schedules CartCloseRunnable on callbackHandler to end the panel after the timeout.
     */
    private void showSetAside(String message) {
        cartCheckOut.setVisibility(View.INVISIBLE);
        cartDetailsLayout.setVisibility(View.VISIBLE);
        cartEmptyLayout.setVisibility(View.GONE);
        cartListLayout.setVisibility(View.GONE);
        cartDetailsAlertText.setVisibility(View.VISIBLE);
        cartTabTitleTextView.setText(R.string.cart_tab_title_info);
        cartDetailsAlertText.setText(message);
        cartDetailsItem.setVisibility(View.GONE);
        cartDetailsBottleDeposit.setVisibility(View.GONE);
        cartBottomBarSavingsTitle.setVisibility(View.INVISIBLE);
        cartBottomBarTotalTitle.setVisibility(View.INVISIBLE);
        cartSavings.setVisibility(View.INVISIBLE);
        cartTotal.setVisibility(View.INVISIBLE);
        // This post is on callbackHandler, so removeCallBacks can cancel it when a detail view
        // opens.
        callbackHandler.postDelayed(cartCloseRunnable, Constants.CART_CLOSE_TIME_OUT);
        AXAAnalytics.uploadScreenshot("Set Aside Item Screen");
    }

    /**
     * Brings the list or empty state forward. With refreshData false the change is skipped while
     * the just-added panel timer runs. In either case, when this fragment is visible and the
     * detail screen is closed, HomeScreen is told to disable its buttons for the cart.
     */
    public void showCartList(Boolean refreshData) {
        if (refreshData) {
            updateListAndTotals();
            if (this.isVisible()) {
                if (!isItemDetailScreenOpen()) {
                    ((HomeScreen) getActivity()).disableButtonsForShoppingCart();
                }
            }
        } else {
            if (isDelayDetailsRunning) {
                return;
            } else {
                updateListAndTotals();
            }

            if (this.isVisible()) {
                if (!isItemDetailScreenOpen()) {
                    ((HomeScreen) getActivity()).disableButtonsForShoppingCart();
                }
            }
        }
    }

    /**
     * Chooses between the empty state and the list from itemVos alone; the totals text is not
     * changed here.
     */
    private void updateListAndTotals() {
        if (itemVos == null || itemVos.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            showEmptyCart();
            // The extra argument is passed to the analytics screenshot upload together with the
            // screen label.
            AXAAnalytics.uploadScreenshot("Empty cart Screen", 2000);
        } else {
            cartEmptyLayout.setVisibility(View.GONE);
            cartDetailsLayout.setVisibility(View.GONE);
            cartSetAsideLayout.setVisibility(View.GONE);
            cartListLayout.setVisibility(View.VISIBLE);
            cartCheckOut.setVisibility(View.VISIBLE);
            cartBottomBarSavingsTitle.setVisibility(View.VISIBLE);
            cartBottomBarTotalTitle.setVisibility(View.VISIBLE);
            cartSavings.setVisibility(View.VISIBLE);
            cartTotal.setVisibility(View.VISIBLE);
            cartSetAsideText.setText("");
        }
    }

    /**
     * Returns from the just-added panel to the list with totals and checkout visible; itemVos and
     * the totals text are not changed.
     */
    public void closeCartDetailsView() {
        cartCheckOut.setVisibility(View.VISIBLE);
        cartListLayout.setVisibility(View.VISIBLE);
        cartDetailsLayout.setVisibility(View.GONE);
        cartBottomBarSavingsTitle.setVisibility(View.VISIBLE);
        cartBottomBarTotalTitle.setVisibility(View.VISIBLE);
        cartSavings.setVisibility(View.VISIBLE);
        cartTotal.setVisibility(View.VISIBLE);
        cartTabTitleTextView.setText(R.string.cart_tab_title);
    }

    /**
     * Returns the filteredItems position whose trimmed UPC matches the item's trimmed UPC, or 0
     * when none matches.
     */
    int getIndex(ItemVo vo) {

        int index = 0, returnValue = 0;
        for (ItemVo filteredItemVo : filteredItems) {
            if (vo.getDisplayUpc().trim().contentEquals(filteredItemVo.getDisplayUpc().trim())) {
                returnValue = index;
                break;
            }
            index++;
        }

        return returnValue;
    }

    /**
     * Rebuilds filteredItems with one entry per trimmed display UPC, keeping the first occurrence
     * and the cart order: [A, B, A, C] becomes [A, B, C]. A null itemVos leaves filteredItems as
     * it was, apart from being cleared.
     */
    void removeDuplicates() {
        if (filteredItems != null) filteredItems.clear();
        if (itemVos == null) return;
        filteredItems = new ArrayList<>();
        if (!itemVos.isEmpty()) {
            for (ItemVo vo : itemVos) {
                if (!itemIsPresent(vo))
                    filteredItems.add(vo);
            }
        }
    }

    /**
     * Linear search of filteredItems by trimmed UPC, so removeDuplicates takes time quadratic in
     * the cart size.
     */
    Boolean itemIsPresent(ItemVo vo) {
        Boolean itemPresent = false;
        for (ItemVo filteredItemVo : filteredItems) {
            if (filteredItemVo.getDisplayUpc().trim().contentEquals(vo.getDisplayUpc().trim())) {
                itemPresent = true;
                break;
            }
        }

        return itemPresent;
    }

    /**
     * Sums the regular prices of every itemVos unit whose UPC equals the product's exactly; null
     * prices are skipped.
     */
    double calculateTotalPrice(ItemVo vo) {
        double sum = 0.0;

        for (ItemVo itemVo : itemVos) {
            if (itemVo.getDisplayUpc().contentEquals(vo.getDisplayUpc())) {
                if (itemVo.getRegularPrice() != null) {
                    // Strips dollar signs and thousands separators before parsing, so "$1,299.99"
                    // becomes 1299.99; other text that is not numeric makes Double.parseDouble
                    // throw NumberFormatException.
                    String price = itemVo.getRegularPrice().trim().replaceAll("[$,]", "");
                    // A blank price counts as 0.
                    if (price.isEmpty() || price == null) price = String.valueOf(0);
                    sum = sum + Double.parseDouble(price);
                }
            }
        }

        return sum;
    }

    /**
     * Same summation as calculateTotalPrice, applied to each unit's bottle deposit.
     */
    double calculateTotalBottleDeposit(ItemVo vo) {
        double sum = 0.0;

        for (ItemVo itemVo : itemVos) {
            if (itemVo.getDisplayUpc().contentEquals(vo.getDisplayUpc())) {
                if (itemVo.getBottleDeposit() != null) {
                    String price = itemVo.getBottleDeposit().trim().replaceAll("[$,]", "");
                    if (price.isEmpty() || price == null) price = String.valueOf(0);
                    sum = sum + Double.parseDouble(price);
                }
            }
        }

        return sum;
    }

    /**
     * Same summation applied to each unit's total savings; the result feeds the savings row of the
     * detail panels.
     */
    double calculateTotalSavings(ItemVo vo) {
        double sum = 0.0;

        for (ItemVo itemVo : itemVos) {
            if (itemVo.getDisplayUpc().contentEquals(vo.getDisplayUpc())) {
                if (itemVo.getTotalSavings() != null) {
                    String price = itemVo.getTotalSavings().trim().replaceAll("[$,]", "");
                    if (price.isEmpty() || price == null) price = String.valueOf(0);
                    sum = sum + Double.parseDouble(price);
                }
            }
        }

        return sum;

    }

    /**
     * Same summation over final prices; offline placeholders have an empty final price and add 0.
     */
    double calculateTotal(ItemVo vo) {
        double sum = 0.0;

        for (ItemVo itemVo : itemVos) {
            if (itemVo.getDisplayUpc().contentEquals(vo.getDisplayUpc())) {
                if (itemVo.getFinalPrice() != null) {
                    String price = itemVo.getFinalPrice().trim().replaceAll("[$,]", "");
                    if (price.isEmpty() || price == null) price = String.valueOf(0);
                    sum = sum + Double.parseDouble(price);
                }
            }
        }

        return sum;

    }

    /**
     * Ends the timed just-added or set-aside display. It closes the just-added panel, or shows the
     * empty state or list depending on the adapter count, and then lets cart refreshes update the
     * screen again.
     */
    private class CartCloseRunnable implements Runnable {
        @Override
        public void run() {
            cartTabTitleTextView.setText(R.string.cart_tab_title);
            // The just-added panel is closed back to the list; otherwise the screen follows the
            // adapter's item count.
            if (isCartDetailsView) {
                isCartDetailsView = false;
                closeCartDetailsView();
            } else if (cartListAdapter.getCount() == 0) {
                cartListAdapter.notifyDataSetChanged();
                showEmptyCart();
                AXAAnalytics.uploadScreenshot("Empty cart Screen");
            } else if (cartListAdapter.getCount() > 0) {
                showCartList(true);
            }
            // Cleared on every run, so later cart fetches may bring the list forward again.
            isDelayDetailsRunning = false;
        }
    }

    /**
     * The long tap from the list is tagged as "cart_list" and the delete icon on the detail screen
     * as "cart_details".
     */
    private void tagDelete(boolean isCartList) {
        Map<String, String> analyticsInfo = new HashMap<>();
        if (isCartList)
            analyticsInfo.put("delete_location", "cart_list");
        else analyticsInfo.put("delete_location", "cart_details");
        Utility.tagEvent("item_summary", analyticsInfo);
    }

    /**
     * Tags a successful checkout scan as "barcode_scan" and a rejected one as
     * "invalid_barcode_scan".
     */
    private void tagCheckoutBarcodeScanned(boolean result) {
        Map<String, String> analyticsInfo = new HashMap<>();
        if (result)
            analyticsInfo.put("type", "barcode_scan");
        else analyticsInfo.put("type", "invalid_barcode_scan");
        Utility.tagEvent("checkout", analyticsInfo);
    }

    /**
     * Moving to the previous product is tagged as "left" and moving to the next as "right".
     */
    private void tagCartNavigation(boolean isPrev) {
        Map<String, String> analyticsInfo = new HashMap<>();
        if (isPrev)
            analyticsInfo.put("navigation", "left");
        else analyticsInfo.put("navigation", "right");
        Utility.tagEvent("item_summary", analyticsInfo);
    }

    public void tagCheckoutClicked() {
        Map<String, String> analyticsInfo = new HashMap<>();

        analyticsInfo.put("type", "button_click");
        Utility.tagEvent("checkout", analyticsInfo);
    }

    /**
     * Tags OK and SET_ASIDE results; the event name is the bucket's name, so the bucket must be
     * non-null. Other buckets get server-error tagging when the status is one of the three server
     * errors, and otherwise an empty map.
     */
    private void tagAddItemResult(ResponseStatus responseStatus, ItemBucket bucket) {
        Map<String, String> analyticsInfo = new HashMap<>();

        if (bucket == ItemBucket.OK)
            analyticsInfo.put("scan_add_item_result", "add_item_success");
        else if (bucket == ItemBucket.SET_ASIDE)
            analyticsInfo.put("scan_add_item_result", "add_item_setaside");
        else if (responseStatus == ResponseStatus.SERVER_ERROR || responseStatus == ResponseStatus.SERVER_EXCEPTION || responseStatus == ResponseStatus.SERVER_TIMEOUT)
            analyticsInfo.put("scan_add_item_result", "add_item_network_error");

        AXAAnalytics.logEvent("cart", bucket.name(), analyticsInfo);
    }

    /**
     * Routes the arrows, checkout, close and delete icons. Checkout needs location or network
     * services and a connection first, then follows the configured checkout method.
     */
    @Override
    public void onClick(View v) {
        // The previous arrow moves back like a right swipe, and the next arrow moves forward like
        // a left swipe.
        if (v == previous)
            itemSwipeRight();
        if (v == next)
            itemSwipeLeft();

        if (v == cartCheckOut) {
            // Clears the PIN-available flag in Preferences at the start of each checkout attempt.
            Preferences.setPinAvailable(false);
            // With location and network both off, a settings request is shown and checkout does
            // not start from this tap.
            if (!Utility.isLocOrNetworkEnabled(getActivity())) {
                Utility.displayLocationSettingsRequest(getActivity(), new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // A null message is reported as handled with no action.
                        if (msg == null) {
                            return true;
                        }
                        // arg1 == 1 is the result handled here; when a connection already exists
                        // it returns without starting checkout, so the user taps checkout again.
                        if (msg.arg1 == 1) {
                            // Check if user Wi-Fi is connected to In-Store Wi-Fi
                            if (Utility.isInternetConnected(getActivity())) {
                                return true;
                            }
                            // Offers the in-store Wi-Fi connection; ASSOCIATED validates and
                            // stores the IP and shows a toast, while any other result or a message
                            // without a WifiStatus shows the store Wi-Fi error.
                            GenericDialogs.getInstance().showScanItMobileDialog(getActivity(), new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.obj != null && msg.obj instanceof WifiStatus) {

                                        WifiStatus status = (WifiStatus) msg.obj;
                                        if (status == WifiStatus.ASSOCIATED) {
                                            Utility.validateAndSetIp(getActivity());
                                            Utility.showLongToast(getActivity().getApplicationContext(), getResources().getString(R.string.toast_wifi_connected));
                                        } else {
                                            showDismissingAlertDialog(R.string.dialog_title_oops, getResources().getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(getString(R.string.in_store_ssid))), true);
                                            AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                                        }
                                    } else {
                                        showDismissingAlertDialog(R.string.dialog_title_oops, getResources().getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(getString(R.string.in_store_ssid))), true);
                                        AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                                    }
                                    return false;
                                }
                            }));
                        }
                        return false;
                    }
                }));

            } else if (!Utility.isInternetConnected(getActivity())) {
                // Connected services but no internet shows the store Wi-Fi error built from the
                // in_store_ssid name.
                showDismissingAlertDialog(R.string.dialog_title_oops, getResources().getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(getString(R.string.in_store_ssid))), false);
                AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
            } else {
                tagCheckoutClicked();
                // The SCAN method opens ScanActivity with request code 998, which onActivityResult
                // matches to verify the checkout barcode.
                if (WalletSettings.getInstance().getCheckoutMethod() == MobileCheckoutMethod.SCAN) {
                    Intent scanIntent = new Intent(getActivity(), ScanActivity.class);
                    scanIntent.putExtra("scanMode", 1002);
                    scanIntent.putExtra("actionBarTitle", getResources().getString(R.string.scan_view_action_bar_checkout));
                    startActivityForResult(scanIntent, 998);
                } else {
                    // Other methods confirm directly when no offline scans are stored; otherwise
                    // isReadyForCheckout is set and the scans are uploaded first, so onComplete
                    // only refreshes the cart.
                    if (OfflineDatabaseHelper.getDatabaseCount(databaseHelper) == 0)
                        showCheckoutConfirmationDialog();
                    else {
                        isReadyForCheckout = true;
                        addMultipleItem();
                    }
                }
            }
        }
        // Closing the detail screen also tells HomeScreen to disable its buttons for the cart
        // view.
        if (v == cancel) {
            closeItemDetailScreen();
            ((HomeScreen) getActivity()).disableButtonsForShoppingCart();
        } else if ((v == cartListDeleteImageOne) || (v == cartListDeleteImageTwo)) {
            // The detail screen deletes the product at currentIndex, which the swipes and
            // showDetailView keep pointing at the first itemVos entry of the shown UPC.
            enableDeleteButton(false);
            showRemoveItemConfirmDialog(false, currentIndex);
        }
    }

    /**
     * Enables or disables both delete icons and stores the same value in isOperationRunning, which
     * showRemoveItemConfirmDialog checks.
     */
    private void enableDeleteButton(boolean enable) {
        isOperationRunning = enable;
        if (cartListDeleteImageOne != null)
            cartListDeleteImageOne.setEnabled(enable);
        if (cartListDeleteImageTwo != null)
            cartListDeleteImageTwo.setEnabled(enable);
    }

    /**
     * Shows a message with a single OK button; isConnectToWifi is passed on only to the
     * GenericDialogs variant used when Utility.isGL() is false.
     */
    private void showDismissingAlertDialog(final int titleResId,
                                           final String message, final boolean isConnectToWifi) {
        if (Utility.isGL()) {
            new AlertDialog.Builder(getActivity())
            .setTitle(titleResId)
            .setMessage(message)
            .setCancelable(false)
            .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create().show();
        } else {
            GenericDialogs.showAlertDialog(getActivity(), getString(titleResId), message, isConnectToWifi);
        }
    }

    /**
     * A tap on a list row opens the detail screen for that itemVos position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == cartListView) {
            // Offline items have no detail view
            if (!itemVos.get(position).isOfflineItem()) {
                showDetailView(position);
            }
        }
    }

    /**
     * A long press removes the tapped entry after confirmation.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == cartListView) {
            // Set before the dialog because handleRemoveItemResponse removes the entry at
            // currentIndex, not the position passed here.
            this.currentIndex = position;
            enableDeleteButton(false);
            showRemoveItemConfirmDialog(true, position);
        }
        // Consumes the long press so that no item click follows it.
        return true;
    }

    /**
     * Uploads stored offline scans with callbackHandler. When the database yields no request, it
     * acts as if the upload had finished: it shows the just-added panel and refetches the cart.
     */
    private void addMultipleItem() {
        AddMultipleItemRequest addMultipleItemRequest = OfflineDatabaseHelper.getOfflineItems(databaseHelper);
        if (addMultipleItemRequest != null) {
            addMultipleItem(addMultipleItemRequest, callbackHandler);
        } else {
            onItemAdded();
            updateCart();
        }
    }

    /**
     * Shows the offline wait dialog and starts the batch upload unless the library is not loaded
     * or no trip is in progress; in those two cases an error AddItemResponse is sent to
     * callbackHandler and handled as a failed add.
     */
    public void addMultipleItem(AddMultipleItemRequest addMultipleItemRequest, Handler callbackHandler) {
        offlineProgress = Utility.showPD(getActivity(), getString(R.string.wait_message_for_cart_update));
        // Keep the loading dialog up for at least the timer's duration
        new CountDownTimer(3000, 100) {
            public void onTick(long millisUntilFinished) {
                // The flag is set on each 100 ms tick for 3 seconds, which keeps dismissDialog
                // from closing offlineProgress early.
                isOfflineTimerRunning = true;
            }

            public void onFinish() {
                // Clears the flag and closes the dialog when the timer ends, unless the activity
                // is no longer alive.
                isOfflineTimerRunning = false;
                dismissDialog();
            }
        }.start();

        // A library that is not loaded is reported as an AddItemResponse, so handleAddItemResponse
        // shows it through its error branches.
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            Utilities.sendLibraryNotInitializedResponse(callbackHandler, new AddItemResponse());
            return;
        }
        // Uploads are only allowed during a trip; otherwise an out-of-sequence response is sent.
        if (LibrarySettings.getInstance().getTripStatus() != TripStatus.IN_TRIP) {
            Utilities.sendLibraryCallOutOfSequenceResponse(callbackHandler, new AddItemResponse());
            return;
        }

        // The agent gets a handler bound to this fragment, and the wrapped AddMultipleItemResponse
        // reaches handleMessage and then handleAddMultipleItemResponse.
        AddMultipleItemAgent addMultipleItemAgent = new AddMultipleItemAgent(new Handler(this));
        addMultipleItemAgent.execute(addMultipleItemRequest, callbackHandler);
    }

    /**
     * Shows the per-item results of a successful upload; the alerts call onComplete on this
     * fragment as their finish event.
     */
    private void showOfflineSuccessAlert(AddMultipleItemResponse response) {
        OfflineUploadAlerts offlineUploadAlerts = new OfflineUploadAlerts(getActivity(), response, this);
        offlineUploadAlerts.displayAlerts();
    }

    /**
     * Offline scans stay in the database after a failed upload, so the message says they will be
     * sent again.
     */
    private void showOfflineFailedAlert() {
        String message = getString(R.string.failed_to_add_offline_items_will_try_again);
        if (Utility.isGL()) {
            new AlertDialog.Builder(getActivity())
            .setTitle(R.string.failed_to_add_offline_items)
            .setMessage(message)
            .setCancelable(false)
            .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create().show();
        } else {
            GenericDialogs.showAlertDialog(getActivity(), getString(R.string.failed_to_add_offline_items), message, false);
        }
    }

    @Override
    public void onComplete() {

        // When checkout is pending, only refresh the cart
        if (isReadyForCheckout) {
            updateCart();
        } else {
            // After an upload that was not part of checkout, the just-added panel is shown and the
            // cart is refetched, as for an online add.
            onItemAdded();
            updateCart();
        }
    }

    /**
     * Static setter, so other classes can set or reset the pending-checkout flag shared by every
     * instance.
     */
    public static void setIsReadyForCheckout(boolean readyForCheckout) {
        isReadyForCheckout = readyForCheckout;
    }

    /**
     * Requests item master data for a single scanned UPC as an add_item lookup; the response comes
     * back to handleMessage.
     */
    private void callItemMasterService(String upcID) {
        ArrayList<String> barcode = new ArrayList<>();
        barcode.add(upcID);
        AXAAnalytics.logEvent("item_master", "item_master_type_add_item", null);
        Logger.logError(TAG, "item upc" + barcode);
        ItemMasterService itemMasterService = new ItemMasterService(getActivity(), new Handler(this));
        itemMasterService.setParams(barcode);
        itemMasterService.setServiceType("add_item");
        // Stored before execute so that the response handler can match this UPC when filling the
        // just-added panel.
        addItemUPC = upcID;
        itemMasterService.execute();
    }

    /**
     * Requests item master data for every UPC in the given list, duplicates included, as a
     * shopping_cart lookup whose results handleItemMasterResponse applies by position.
     */
    private void callItemMasterService(List<ItemVo> itemVos) {
        ArrayList<String> barcode = new ArrayList<>();
        for (ItemVo vo : itemVos) {
            // One barcode per entry, in list order, so positions in the response line up with
            // positions in itemVos.
            barcode.add(String.valueOf(vo.getDisplayUpc()));
        }
        AXAAnalytics.logEvent("item_master", "item_master_type_cart", null);
        Logger.logError(TAG, "item upc" + barcode);
        ItemMasterService itemMasterService = new ItemMasterService(getActivity(), new Handler(this));
        itemMasterService.setParams(barcode);
        itemMasterService.setServiceType("shopping_cart");
        itemMasterService.execute();
    }
}
