package com.dravitro.wallet.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.objects.PaymentCardObject;
import com.dravitro.wallet.utils.WalletUtils;
import com.telrovan.mcscan.R;

import java.util.List;

/**
 * @brief Class used as a Custom Adapter for the Wallet Payment Card List.
 *        
 */
public class WalletPaymentListAdapter extends BaseAdapter {


    /**
     * Rows come from paymentAccountList. Delete and set-default taps are handed back through the
     * DeleteAccount and SetDefault callbacks rather than changing the list here.
     */
    private Context context;

    private List<PaymentCardObject> paymentAccountList;

    private boolean payPalFound = false;

    private boolean venmoFound = false;

    private boolean androidPayFound = false;

    // Variable used to store the position of the card that is
    // currently the default
    private int checkCardPosition = -1;

    // a linear array of booleans corresponding to each row
    // in the list view
    private boolean[] checkedArray;

    private SetDefault setDefault;
    private DeleteAccount deleteAccount;

    private SharedPreferences.Editor editor;

    /**
     * Variable used to store the flag is default card is available in the
     * account
     */
    private boolean defaultCardFound = false;

    /**
     * @brief Constructor used to set delete and default card
     *        implementation.
     * @param Context context - pointer to a context object
     * @param DeleteAccount deleteAccount - deleteAccount interface
     * @param SetDefault setDefault - setDefault interface
     */
    public WalletPaymentListAdapter(Context context, DeleteAccount deleteAccount, SetDefault setDefault) {
        this.context = context;
        this.deleteAccount = deleteAccount;
        this.setDefault = setDefault;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView and the click handlers never run for it.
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
            rowView = inflater.inflate(R.layout.item_payment_card, parent, false);

            viewHolder = new ListViewHolder();
            viewHolder.txtCardNumber = (TextView) rowView.findViewById(R.id.text_card_number);
            viewHolder.txtNickName = (TextView) rowView.findViewById(R.id.text_nick_name);
            viewHolder.txtCardMask = (TextView) rowView.findViewById(R.id.text_not_available);
            viewHolder.imgCardType = (ImageView) rowView.findViewById(R.id.image_cardtype);
            viewHolder.chkDefault = (CheckBox) rowView.findViewById(R.id.check_default);
            viewHolder.btnDelete = (Button) rowView.findViewById(R.id.button_delete);
            viewHolder.btnDeleteMask = (Button) rowView.findViewById(R.id.button_delete_mask);
            viewHolder.rlCardMain = (RelativeLayout) rowView.findViewById(R.id.layout_card_main);
            viewHolder.rlCardMask = (RelativeLayout) rowView.findViewById(R.id.layout_card_mask);

            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ListViewHolder) rowView.getTag();
        }
        // Binding a row also sets the found-type flags and checkCardPosition, so those values only
        // cover rows bound so far.
        loadListData(position, viewHolder);

        // The flags are pushed to AppSettings after every row. Each value can only go from false
        // to true until setPaymentAccountList resets it.
        AppSettings.getInstance().setPayPalConfig(payPalFound);
        AppSettings.getInstance().setVenmoConfig(venmoFound);
        AppSettings.getInstance().setAndroidPayConfig(androidPayFound);

        return rowView;
    }
    
    /**
     * @brief Method used to load all wallet card data to ListViewHolder as a part of custom adapter
     *
     * @param position - int value of the position in the list for the custom adapter 
     * @param listViewHolder - ListViewHolder data object used load wallet card data to the custom adapter
     */
    private void loadListData(int position, ListViewHolder listViewHolder) {

        if (null != paymentAccountList && !paymentAccountList.isEmpty()) {
            String cardNumber;
            final ListViewHolder viewHolder = listViewHolder; 

            PaymentCardObject paymentCardObject = paymentAccountList.get(position);
            String cardType = WalletUtils.getAccountType(paymentAccountList.get(position).getCardType());
            existingAccountCheck(cardType);
            String imageUrl = paymentCardObject.getImageUrl();
            String nickName = paymentCardObject.getCustomerNickName();
            WalletUtils.loadWalletCardImage(context, cardType, imageUrl, viewHolder.imgCardType);
            
            if (cardType.equalsIgnoreCase("Venmo")) {
                viewHolder.txtCardNumber.setText(paymentCardObject.getUsername());
            } else if (cardType.equalsIgnoreCase("PayPal")) {
                viewHolder.txtCardNumber.setText(paymentCardObject.getEmailID());
            } else {
                cardNumber = paymentCardObject.getMaskCardNumber();
                viewHolder.txtCardNumber.setText(cardNumber);
            }

            viewHolder.txtNickName.setText(nickName);

            // checkCardPosition remembers the most recently bound default row. The click handler
            // uses it to skip a set-default call for the card that is already default.
            if (paymentAccountList.get(position).isDefaultflag()) {
                checkCardPosition = position;
                defaultCardFound = true;
            }

            // The checkbox always mirrors isDefaultflag on bind. The availability and Apple Pay
            // checks below can then force it off.
            viewHolder.chkDefault.setChecked(paymentAccountList.get(position).isDefaultflag());

            viewHolder.chkDefault.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The loop walks checkedArray, so that array must match the current list size,
                    // as set in setPaymentAccountList.
                    for (int i = 0; i < checkedArray.length; i++) {
                        if (i == position) {
                            checkedArray[i] = true;
                            // Tapping the current default does not call setDefault.
                            if (position != checkCardPosition) {
                                setDefault.setDefault(paymentAccountList.get(i).getCardType(), paymentAccountList.get(i).getCardNumber());
                            }
                        } else {
                            checkedArray[i] = false;
                        }
                    }
                    AXAAnalytics.logEvent("wallet", "set_default", null);
                    // The tapped box is unchecked right away. Its checked state is redrawn
                    // only from isDefaultflag, so a tap alone never leaves it checked.
                    viewHolder.chkDefault.setChecked(false);
                    Utility.tagEvent("wallet_payment_cards", "wallet_set_default", "YES");
                    notifyDataSetChanged();
                }
            });

            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteAccount.deleteAccount(paymentAccountList.get(position).getCardType(), paymentAccountList.get(position).getCardNumber());
                    // The Venmo-added flag is cleared only when the row's displayed nickname
                    // equals "Venmo", ignoring case. The card type is not checked.
                    if ("Venmo".equalsIgnoreCase((viewHolder.txtNickName.getText()).toString())) {
                        Utility.setIsVenmoAdded(false, context);
                    }
                    AXAAnalytics.logEvent("wallet", "delete_payment_method", null);
                }
            });
            
            // btnDelete is disabled for unavailable and Apple Pay types, so this path still allows
            // deletion. It skips the Venmo flag and the analytics event.
            viewHolder.btnDeleteMask.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    deleteAccount.deleteAccount(paymentAccountList.get(position).getCardType(), paymentAccountList.get(position).getCardNumber());
                }
            });
            
            // applePayCheck must run last so that its mask text and disabled controls override the
            // availability result.
            paymentTypeAvailableCheck(viewHolder, cardType);
            applePayCheck(viewHolder, cardType);
        }
    }
    
    /**
     * @brief Method used to check if card type is available for this service
     *
     * @param ListViewHolder viewH - ListViewHolder data object used load wallet card data to the custom adapter
     * @param String type - type of the selected wallet card
     */
    private void paymentTypeAvailableCheck(ListViewHolder viewH, String type) {
        if(WalletSettings.getInstance().hasPaymentType(type)) {
            viewH.rlCardMain.setEnabled(true);
            viewH.rlCardMain.setClickable(true);
            viewH.chkDefault.setEnabled(true);
            viewH.chkDefault.setClickable(true);
            viewH.btnDelete.setEnabled(true);
            viewH.btnDelete.setClickable(true);
            viewH.rlCardMask.setVisibility(View.GONE);
        }else {
            viewH.rlCardMain.setEnabled(false);
            viewH.rlCardMain.setClickable(false);
            viewH.chkDefault.setEnabled(false);
            viewH.chkDefault.setClickable(false);
            // An unavailable type never shows as default, even if isDefaultflag is set.
            viewH.chkDefault.setChecked(false);
            viewH.btnDelete.setEnabled(false);
            viewH.btnDelete.setClickable(false);
            viewH.rlCardMask.setVisibility(View.VISIBLE);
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
            viewH.rlCardMain.setEnabled(false);
            viewH.rlCardMain.setClickable(false);
            viewH.chkDefault.setEnabled(false);
            viewH.chkDefault.setClickable(false);
            viewH.chkDefault.setChecked(false);
            viewH.btnDelete.setEnabled(false);
            viewH.btnDelete.setClickable(false);
            viewH.rlCardMask.setVisibility(View.VISIBLE);
            viewH.txtCardMask.setText(context.getResources().getString(R.string.wallet_label_applepay_not_supported));
        }
    }

    /**
     * @brief Method used to check the type of account and flag use of PayPal, Google Pay, and Venmo.
     *
     * @param String cardType - type of card to be checked for PayPal, Google Pay, and Venmo
     */    
    private void existingAccountCheck(String cardType) {

        // These are case-sensitive substring checks, unlike the equalsIgnoreCase comparisons used
        // when binding rows. "GooglePay" sets the Android Pay flag.
        if (cardType.contains("PayPal")) {
            payPalFound = true;
        }
        if (cardType.contains("GooglePay")) {
            androidPayFound = true;
        }
        if (cardType.contains("Venmo")) {
            venmoFound = true;
        }
    }

    /**
     * @brief Method used as a getter method for the paymentAccountList member variable
     *
     * @return List<PaymentCardObject> - payment account list to be used as a part of custom adapter 
     */
    public List<PaymentCardObject> getPaymentAccountList() {
        return paymentAccountList;
    }
    
    /**
     * @brief Method used as a setter method for the paymentAccountList member variable
     *
     * @param List<PaymentCardObject> paymentAccountList - payment account list to be used as a part of custom adapter 
     */
    public void setPaymentAccountList(List<PaymentCardObject> paymentAccountList) {
        this.paymentAccountList = paymentAccountList;
        // The flags are reset so that a type missing from the new list is no longer reported once
        // rows are rebound.
        payPalFound = false;
        venmoFound = false;
        androidPayFound = false;
        defaultCardFound = false;
        checkCardPosition = -1;

        if (null != paymentAccountList && !paymentAccountList.isEmpty()) {
            // A new array is created for every non-empty list, sized to match it for the
            // set-default loop.
            checkedArray = new boolean[paymentAccountList.size()];

        } else {
            // With an empty or null list getView never runs, so the cleared flags are written here
            // instead.
            AppSettings.getInstance().setPayPalConfig(payPalFound);
            AppSettings.getInstance().setVenmoConfig(venmoFound);
            AppSettings.getInstance().setAndroidPayConfig(androidPayFound);
        }
    }

    /**
     * @brief Method used as a getter method for the defaultCardFound member variable
     *
     * @return boolean - a flag if a default payment card is found
     */
    public boolean isDefaultCardFound() {
        // This is true only after a row whose card has isDefaultflag has been bound. It is reset
        // whenever a new list is set.
        return defaultCardFound;
    }

    /**
     * @brief Interface method to perform delete card action
     *        Implemented by the user of this adapter.
     */
    public interface DeleteAccount {
        public void deleteAccount(String cardType, String cardNumber);
    }

    /**
     * @brief Interface method to perform setting card action as default
     *        Implemented by the user of this adapter.
     */
    public interface SetDefault {
        public void setDefault(String cardType, String cardNumber);
    }

    /**
     * @brief Helper class used to hold referencing data for list view data
     */
    private static class ListViewHolder {

        RelativeLayout rlCardMain;
        RelativeLayout rlCardMask;
        TextView txtCardMask;
        TextView txtNickName;
        TextView txtCardNumber;
        ImageView imgCardType;
        CheckBox chkDefault;
        Button btnDelete;
        Button btnDeleteMask;
    }
}
