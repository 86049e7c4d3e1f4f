/*
 * Shows a confirmation dialog before checkout and passes the user's choice to a
 * CheckoutDialogCallBack. onCreate inflates the layout, wires both buttons and renders the second
 * message as HTML. onClick calls onCheckoutClicked or onCancelClicked, then clears
 * CartContentFragment's ready-for-checkout flag and dismisses. Checkout with no internet
 * connection instead shows an alert through HomeScreen, logs an analytics event and dismisses
 * without calling the callback.
 */
package com.dravitro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.CheckoutDialogCallBack;
import com.dravitro.slidingdrawer.CartContentFragment;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class CheckoutConfirmationDialog extends Dialog implements android.view.View.OnClickListener
{
	CheckoutDialogCallBack checkoutDialogCallBack;
	CartDrawerEventListener cartDrawerEventListener;
	Context context;
	Button btnCheckout, btnCancel;
	TextView tvMessage2;

	public CheckoutConfirmationDialog(Context context, CheckoutDialogCallBack checkoutCallBack)
	{
		super(context);
		this.context = context;
		this.checkoutDialogCallBack = checkoutCallBack;
	}

	public void setListener(CartDrawerEventListener listener)
	{
		this.cartDrawerEventListener = listener;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Window attributes
		setContentView(R.layout.checkout_confirmation);
		// With cancelling off, the back key cannot close the dialog, so it closes only through the
		// buttons handled in onClick.
		setCancelable(false);

		btnCheckout = (Button) this.findViewById(R.id.btnCheckout);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		tvMessage2 = (TextView) this.findViewById(R.id.message2);

		btnCheckout.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		tvMessage2.setText(Html.fromHtml(context.getString(R.string.checkout_confirm_message2)));
	}

	@Override public void onClick(View v)
	{
		if (v == btnCheckout)
		{
			// The alert call casts context to HomeScreen, so this path needs the dialog to be
			// created with that activity.
			if (!Utility.isInternetConnected(context))
			{
				((HomeScreen) context).showDismissingAlertDialog(R.string.dialog_title_oops, R.string.dialog_store_wifi_error_message, false);
				dismiss();
				AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
				// Returning here skips the reset below, so the ready-for-checkout flag keeps its
				// current value after a failed connection check.
				return;
			}
			checkoutDialogCallBack.onCheckoutClicked();
		}
		else if (v == btnCancel)
		{
			checkoutDialogCallBack.onCancelClicked();
		}

		// Runs after either button, so both checkout and cancel leave the cart not ready for
		// checkout.
		CartContentFragment.setIsReadyForCheckout(false);
		dismiss();
	}
}
