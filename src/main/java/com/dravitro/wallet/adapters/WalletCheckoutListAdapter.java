package com.dravitro.wallet.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.util.Logger;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.objects.PaymentCardObject;
import com.dravitro.wallet.utils.WalletUtils;
import com.telrovan.mcscan.R;

import java.util.List;

/**
 * @brief Class used as a Custom Adapter for the Wallet Checkout Card List.
 *
 */
public class WalletCheckoutListAdapter extends BaseAdapter{
        
    
    /**
     * Selection state lives in selectedCard and is compared case-insensitively against
     * WalletUtils.getDefaultCard() of each row. The selected number and type are captured only
     * while the matching row is being bound.
     */
    private static final String TAG = WalletCheckoutListAdapter.class.getSimpleName();
    
    private Context context;
    
    private List<PaymentCardObject> paymentAccountList;
    
    // Variable used to hold the identifier of the selected card
    private String selectedCard;
    
    // Variable used to hold the card number of the selected card
    private String selectedCardNumber = "";
    
    // Variable used to hold the selected card type 
    private String selectedCardType = "";

    /**
     * @brief Constructor method responsible for initializing data members
     * 
     * @param Context - pointer to a context object
     */
    public WalletCheckoutListAdapter(Context context) {
        // The list starts out null, so the adapter shows no rows until setPaymentAccountList is
        // called.
        this.context = context;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {

        // A null list counts as zero rows.
        if (null != paymentAccountList) {
            return paymentAccountList.size();
        } else {
            return 0;
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        if (null != paymentAccountList) {
            return paymentAccountList.get(position);
        } else {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        ListViewHolder viewHolder = null;
        if (null == convertView) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_checkout_card, parent, false);

            viewHolder = new ListViewHolder();
            viewHolder.rlMain = (RelativeLayout) rowView.findViewById(R.id.layout_main);
            viewHolder.rlCardMain = (RelativeLayout) rowView.findViewById(R.id.layout_card_main);
            viewHolder.rlCardMask = (RelativeLayout) rowView.findViewById(R.id.layout_card_mask);
            viewHolder.txtCardMask = (TextView) rowView.findViewById(R.id.text_not_available);
            viewHolder.rlCardSelect = (RelativeLayout) rowView.findViewById(R.id.layout_card_select);
            viewHolder.txtNickName = (TextView) rowView.findViewById(R.id.text_nick_name);
            viewHolder.txtCardNumber = (TextView) rowView.findViewById(R.id.text_card_number);
            viewHolder.imgCardType = (ImageView) rowView.findViewById(R.id.image_cardtype);
            viewHolder.imgCheckDefault = (ImageView) rowView.findViewById(R.id.image__default);

            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ListViewHolder) rowView.getTag();
        }
        // Recycled rows keep the state of whatever card they showed last. loadListData therefore
        // sets every text, background and visibility on each bind.
        loadListData(position, viewHolder);

        return rowView;
    }
    
    /**
     * @brief Method used to load all wallet card data to ListViewHolder as a part of custom adapter
     *
     * @param position - int value of the position in the list for the custom adapter 
     * @param viewHolder - ListViewHolder data object used load wallet card data to the custom adapter
     */
    private void loadListData(int position, ListViewHolder viewHolder) {

        if (null != paymentAccountList && !paymentAccountList.isEmpty()) {
            String cardNumber;
            Logger.logDebug(TAG, "Setting Checkout Cards");
            PaymentCardObject paymentCardObject = paymentAccountList.get(position);
            String cardType = WalletUtils.getAccountType(paymentCardObject.getCardType());
            String imageUrl = paymentCardObject.getImageUrl();
            String nickName = paymentCardObject.getCustomerNickName();
            WalletUtils.loadWalletCardImage(context, cardType, imageUrl, viewHolder.imgCardType);
            // Venmo rows show the username, PayPal rows show the email, and all other types show
            // the masked card number.
            if (cardType.equalsIgnoreCase("Venmo")) {
                viewHolder.txtCardNumber.setText(paymentCardObject.getUsername());
            } else if (cardType.equalsIgnoreCase("PayPal")) {
                viewHolder.txtCardNumber.setText(paymentCardObject.getEmailID());
            } else {
                cardNumber = paymentCardObject.getMaskCardNumber();
                viewHolder.txtCardNumber.setText(cardNumber);
            }
            viewHolder.txtNickName.setText(nickName);
            // Order matters here. applePayCheck runs after the availability check, so its mask
            // text and disabled state win even when the type is listed in WalletSettings.
            paymentTypeAvailableCheck(paymentCardObject, viewHolder, cardType);
            applePayCheck(viewHolder, cardType);
            // Setting a click listener makes the row clickable again. A row disabled above still
            // ignores taps because it is disabled, not because it is unclickable.
            viewHolder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's card, so a tap selects the card bound now
                    // rather than the one at this position later.
                    selectedCard = WalletUtils.getDefaultCard(paymentCardObject);
                    notifyDataSetChanged();
                }
            });
        }

    }
    
    /**
     * @brief Method used to check if card type is available for this service
     *
     * @param final PaymentCardObject paymentCardObj - Object of the selected card
     * @param ListViewHolder viewH - ListViewHolder data object used load wallet card data to the custom adapter
     * @param String type - type of the selected wallet card
     */
    private void paymentTypeAvailableCheck(final PaymentCardObject paymentCardObj, ListViewHolder viewH, String type) {
        if(WalletSettings.getInstance().hasPaymentType(type)) {
            viewH.rlMain.setEnabled(true);
            viewH.rlMain.setClickable(true);
            viewH.rlCardMask.setVisibility(View.GONE);
            // Comparing against a null selectedCard is simply false. The isEmpty check keeps an
            // empty identifier from matching an empty selection.
            if (WalletUtils.getDefaultCard(paymentCardObj).equalsIgnoreCase(selectedCard) && !TextUtils.isEmpty(selectedCard)) {
                // getSelectedCardNumber and getSelectedCardType reflect the last bound row that
                // matched selectedCard. They hold their initial "" until such a row has been
                // drawn.
                selectedCardNumber = paymentCardObj.getCardNumber();
                selectedCardType = paymentCardObj.getCardType();
                viewH.rlCardMain.setBackgroundResource(R.drawable.wallet_carditem__select_bg);
                viewH.rlCardSelect.setBackgroundColor(context.getResources().getColor(R.color.action_bar_color));
                viewH.imgCheckDefault.setVisibility(View.VISIBLE);
            } else {
                viewH.rlCardMain.setBackgroundResource(R.drawable.wallet_carditem_bg);
                viewH.rlCardSelect.setBackgroundColor(context.getResources().getColor(R.color.wallet_card_bg));
                viewH.imgCheckDefault.setVisibility(View.INVISIBLE);
            }
        }else {
            viewH.rlMain.setEnabled(false);
            viewH.rlMain.setClickable(false);
            viewH.rlCardMask.setVisibility(View.VISIBLE);
            viewH.txtCardMask.setText(context.getResources().getString(R.string.wallet_label_paytype_not_available));
            viewH.rlCardMain.setBackgroundResource(R.drawable.wallet_carditem_bg);
            viewH.rlCardSelect.setBackgroundColor(context.getResources().getColor(R.color.wallet_card_bg));
            viewH.imgCheckDefault.setVisibility(View.INVISIBLE);
            // A selected card whose type is no longer available loses the selection. The rebind
            // that follows cannot come back here, because selectedCard is now "".
            if (WalletUtils.getDefaultCard(paymentCardObj).equalsIgnoreCase(selectedCard) && !TextUtils.isEmpty(selectedCard)) {
                selectedCard = "";
                viewH.rlCardMain.setBackgroundResource(R.drawable.wallet_carditem_bg);
                viewH.rlCardSelect.setBackgroundColor(context.getResources().getColor(R.color.wallet_card_bg));
                viewH.imgCheckDefault.setVisibility(View.INVISIBLE);
                notifyDataSetChanged();
            }
        }
    }
    
    /**
     * @brief Method used to check if the type is Apple Pay and if so, show a different message
     *
     * @param ListViewHolder viewH - ListViewHolder data object used load wallet card data to the custom adapter
     * @param String type - wallet card type for custom adapter
     */
    private void applePayCheck(ListViewHolder viewH, String type){        
        if (type.equalsIgnoreCase("ApplePay")) {
            viewH.rlMain.setEnabled(false);
            viewH.rlMain.setClickable(false);
            viewH.rlCardMask.setVisibility(View.VISIBLE);
            viewH.txtCardMask.setText(context.getResources().getString(R.string.wallet_label_applepay_not_supported));
        }
    }
    
    /**
     * @brief Method used as a setter method for the paymentAccountList member variable
     *
     * @param List<PaymentCardObject> paymentAccountList - payment account list to be used as a part of custom adapter 
     */
    public void setPaymentAccountList(List<PaymentCardObject> paymentAccountList) {
        // This setter does not refresh the list, so the caller must call notifyDataSetChanged.
        this.paymentAccountList = paymentAccountList;
    }
    
    /**
     * @brief Method used as a setter method for the selectedCard member variable
     *
     * @param String selectedCard - identifier of the card to be marked as selected
     */
    public void setSelectedCard(String selectedCard) {
        // A null or empty value means no card is selected.
        this.selectedCard = selectedCard;
    }
    
    /**
     * @brief Method used to get the selected card number
     *
     * @return String - the selected card number
     */
    public String getSelectedCardNumber() {
        // This is the unmasked number from getCardNumber, not the masked text shown in the row.
        return selectedCardNumber;
    }
    
    /**
     * @brief Method used to get the selected card type
     *
     * @return String - the selected card type 
     */
    public String getSelectedCardType() {
        return selectedCardType;
    }

    /**
     * @brief Helper class used to hold referencing data for list view data
     */
    private static class ListViewHolder {
        
        RelativeLayout rlMain;
        RelativeLayout rlCardMain;
        RelativeLayout rlCardMask;
        TextView txtCardMask;
        RelativeLayout rlCardSelect;
        TextView txtNickName;
        TextView txtCardNumber;
        ImageView imgCardType;
        ImageView imgCheckDefault;
    }
}
