/*
 * A non-cancelable dialog fragment that shows price details for one Item and passes button taps to
 * a PriceDialogClick listener. The caller sets the context, listener and params before the dialog
 * is shown. onCreateView fills the views and logs an analytics event with a map of the item's
 * fields. There are three layouts: an unavailable item shows only its name and UPC with an OK
 * button; a price without "$" shows that text with OK; any other price shows the add and cancel
 * buttons with an optional message and card price.
 */
package com.dravitro.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.objects.Item;
import com.velvatra.mcommerce.enums.Symbology;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

public class PriceDialog extends DialogFragment implements View.OnClickListener {


    private Button btnAdd, btnCancel;
    private TextView tvItemName, tvItemPrice, tvItemPriceWithCard, tvItemUpc;
    private PriceDialogClick priceDialogClick;
    private Context context;

    private Item item;
    /**
     * Not used for display; it is handed back unchanged in onAddCartClick.
     */
    private Boolean isUpdateCart;
    View buttonDivider;
    private TableRow tbRowCard,tbRowRegPrice;
    private TextView tvMessage,tv0, tv1;
    Map<String, String> hashMap;
    /**
     * Copied from the item's availability in onCreateView and used in onClick to decide whether
     * cancel just dismisses.
     */
    private Boolean itemFound = false;


    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(PriceDialogClick priceDialogClick){
        this.priceDialogClick = priceDialogClick;
    }

    /**
     * The analytics map is created only here, so this must run before onCreateView for the puts to
     * work.
     */
    public void setParams(Boolean isUpdateCart, Item currentItem){
        this.isUpdateCart = isUpdateCart;
        this.item = currentItem;
        this.hashMap = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setCancelable(false);
            View view = inflater.inflate(R.layout.price_dialog, container);

            btnAdd = view.findViewById(R.id.btnAdd);
            btnCancel = view.findViewById(R.id.btnCancel);
            buttonDivider = view.findViewById(R.id.buttonDivider);
            tvItemName = view.findViewById(R.id.item_name);
            tvItemPrice = view.findViewById(R.id.item_regular_price);
            tvItemUpc = view.findViewById(R.id.item_upc);
            tvItemPriceWithCard = view.findViewById(R.id.item_card_price);
            tbRowCard = view.findViewById(R.id.tb_row3);
            tbRowRegPrice = view.findViewById(R.id.tb_row2);
            tvMessage = view.findViewById(R.id.item_message);



            tv0 = view.findViewById(R.id.tv0);
            tv1 = view.findViewById(R.id.tv1);


            btnAdd.setOnClickListener(this);
            btnCancel.setOnClickListener(this);

            if (item != null) {
                // The description must be non-null here because it is trimmed.
                String itemDesc = item.getItemDescription().trim();
                itemFound = item.getItemAvailable();
                // For an unavailable item, prices, message, card row and add button are hidden,
                // and cancel becomes a single OK.
                if (!itemFound) {

                    tvItemUpc.setText(item.getItemUPC());
                    tvItemName.setText(itemDesc);

                    tvItemPriceWithCard.setVisibility(View.GONE);
                    tbRowCard.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);
                    buttonDivider.setVisibility(View.GONE);
                    tbRowRegPrice.setVisibility(View.GONE);
                    tvMessage.setVisibility(View.GONE);
                    // With itemFound false, this button dismisses the dialog directly in onClick.
                    btnCancel.setText("OK");

                } else {

                    tvItemName.setText(itemDesc);
                    tvItemUpc.setText(item.getItemUPC());
                    hashMap.put("itemDesc", itemDesc);
                    hashMap.put("itemUpc", item.getItemUPC());

                    String itemPriceWithCard = item.getItemPriceWithCard();
                    String itemPrice = item.getItemPrice();
                    String cardPriceMessage = item.getRegPriceMessage();
                    // The names cross over: cardPriceMessage holds getRegPriceMessage and
                    // regPriceMessage holds getSalePriceMsg, and each map key follows its getter.
                    String regPriceMessage = item.getSalePriceMsg();

                    hashMap.put("cardPrice", itemPriceWithCard);
                    hashMap.put("regPrice", itemPrice);
                    hashMap.put("regPriceMessage", cardPriceMessage);
                    hashMap.put("salePriceMsg", regPriceMessage);


                    // A non-null price without "$" is shown as is, with the card row, labels,
                    // message and add button hidden and cancel relabeled OK.
                    if (itemPrice!= null && !itemPrice.contains("$")){
                        tvItemPrice.setText(itemPrice);
                        tbRowCard.setVisibility(View.GONE);
                        tv0.setVisibility(View.GONE);
                        tv1.setVisibility(View.GONE);
                        tvMessage.setVisibility(View.GONE);
                        btnAdd.setVisibility(View.GONE);
                        buttonDivider.setVisibility(View.GONE);
                        btnCancel.setText("OK");

                    } else{
                        tvItemPrice.setText(itemPrice);
                        // Message precedence: the getRegPriceMessage value first, then the sale
                        // message, otherwise the message view is hidden.
                        if (cardPriceMessage!= null){
                            tvMessage.setText(cardPriceMessage);
                        } else if (regPriceMessage!= null) {
                            tvMessage.setText(regPriceMessage);
                        } else{
                            tvMessage.setVisibility(View.GONE);
                        }
                    }

                    // Runs after either price branch: a null or empty card price hides the card
                    // row; otherwise it is shown in red, using the context from setContext.
                    if (itemPriceWithCard != null && !TextUtils.isEmpty(itemPriceWithCard)) {
                        tvItemPriceWithCard.setText(itemPriceWithCard);
                        tvItemPriceWithCard.setTextColor(ContextCompat.getColor(context, R.color.red));
                    } else {
                        tbRowCard.setVisibility(View.GONE);
                    }
                }

            }
            // With no item, only the message is hidden, the other views keep their layout
            // defaults, and the map stays empty.
            if (item == null) {
                tvMessage.setVisibility(View.GONE);
            }

            // The map is empty when the item is null or unavailable and holds the six item fields
            // otherwise.
            AXAAnalytics.logEvent("price_check", "pc_details_dialog_open", hashMap);

            return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {

        if (v == btnAdd) {
            // The add tap passes the flag from setParams with the item's price and symbology; the
            // listener decides whether to dismiss.
            priceDialogClick.onAddCartClick(isUpdateCart, item.getItemPrice(), item.getSymbology());
            AXAAnalytics.logEvent("price_check", "pc_details_dialog_add_btn", null);
        } else {
            // Any other clicked view is treated as cancel: it closes the dialog itself only for an
            // unavailable item and otherwise defers to the listener.
            if (!itemFound){
                dismiss();
            }else{
                priceDialogClick.onCancelCartClicked();
                AXAAnalytics.logEvent("price_check", "pc_details_dialog_cancel_btn", null);
            }
        }
    }

    //Callbacks for the dialog's add and cancel buttons.
    public interface PriceDialogClick {
        void onAddCartClick(boolean isUpdateCart, String itemPrice, Symbology itemSymbology);
        void onCancelCartClicked();


    }

}
