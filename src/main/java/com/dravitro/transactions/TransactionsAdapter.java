/*
 * Lists transactions as rows, each showing a date and a dollar amount, with a button to view the
 * receipt. On a click, the button opens ReceiptsActivity with the transaction id and payment type,
 * but only when Utility reports an internet connection. Without internet, it shows a different
 * alert depending on whether any network is connected. Click listeners are attached on every bind,
 * so a recycled row always acts on the transaction it currently shows.
 */
package com.dravitro.transactions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.FontUtils;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Utility;
import com.dravitro.wallet.objects.TransactionObject;
import com.telrovan.mcscan.R;

import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ViewHolder> {

    private List<TransactionObject> transactionList;
    private Context context;
    private Handler handler;
    
    /**
     * The context must be able to start activities and show dialogs, since the click handlers use
     * it for both.
     */
    TransactionsAdapter(Context context, List<TransactionObject> transactionList) {
        this.context =  context;
        this.transactionList = transactionList;
    }

    @Override
    public TransactionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_row, parent, false);
        return new TransactionsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TransactionsAdapter.ViewHolder holder, int position) {
        final TransactionObject transactionObject = transactionList.get(position);

        updateUi(holder, transactionObject);
        // The listener is set again on each bind. This replaces the one from the row's previous
        // transaction, which the old listener had captured.
        handleClick(holder, transactionObject);
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView amountView;
        Button viewButton;

        /**
         * Fonts are applied here, once per inflated row, not on every bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView)itemView.findViewById(R.id.dateView);
            amountView = (TextView)itemView.findViewById(R.id.amountView);
            viewButton = (Button)itemView.findViewById(R.id.viewButton);

            FontUtils.setRegularFont(dateView);
            FontUtils.setRegularFont(viewButton);
            FontUtils.setBoldFont(amountView);
        }
    }

    private void handleClick(ViewHolder holder, final TransactionObject transactionObject) {
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AXAAnalytics.logEvent("transaction_history", "wallet_transaction_history_view_details_btn", null);
                // There are three outcomes. With internet, ReceiptsActivity opens. With a network
                // but no internet, the other-wifi dialog appears. With no network at all, an alert
                // names the in-store network and a connection_error event is logged.
                if (Utility.isInternetConnected(context)) {
                    Intent intent = new Intent(context, ReceiptsActivity.class);
                    // The extra keys come from string resources, so ReceiptsActivity must read
                    // them with the same resource strings.
                    intent.putExtra(context.getString(R.string.paydiantReferenceId), transactionObject.getTransactionId());
                    intent.putExtra(context.getString(R.string.tenderValue), transactionObject.getPaymentType());
                    context.startActivity(intent);
                } else {
                    if (Utility.isAnyNetworkConnected(context)) {
                      showOtherWifiDialog();
                    } else {
                        GenericDialogs.showAlertDialog(context, "Oops!", context.getResources().getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(context.getString(R.string.in_store_ssid))));
                        AXAAnalytics.logEvent("connection_error",
                                              "instore_wifi_connection_alert",
                                              null);
                    }
                }
            }
        });
    }

    private void showOtherWifiDialog() {
        // The same receipt_no_wifi text is shown either way. When Utility.isGL() is true, it
        // appears in a non-cancelable AlertDialog built here; otherwise GenericDialogs shows it
        // with false passed.
        if (Utility.isGL()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.receipt_no_wifi));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            GenericDialogs.showAlertDialog(context, null, context.getString(R.string.receipt_no_wifi), false);
        }
    }

    private void updateUi(ViewHolder holder, TransactionObject transactionObject) {
        String transactionDate = transactionObject.getCreatedDate();
        // The amount is rounded by Utility.round and prefixed with the dollar_symbol string, so
        // the date is shown as received but the amount is formatted.
        String amount = context.getString(R.string.dollar_symbol) + Utility.round(transactionObject.getAmount());

        holder.dateView.setText(transactionDate);
        holder.amountView.setText(amount);
    }
}
