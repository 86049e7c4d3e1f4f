/*
 * Shows a non-cancelable dialog with a title, icon and HTML message, using one of two button
 * layouts, and reports button taps to a Handler. The shortcut layout shows OK and Cancel; the
 * profile layout shows a close icon, a logout button and, unless it is the logout layout, a delete
 * button. All content is fixed in the constructor and applied in onCreate. onClick sends the
 * Handler an empty message whose what is 0 to 4 depending on the button, and OK and close also
 * dismiss the dialog and re-enable user interaction on the Activity.
 */
package com.dravitro.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.ScreenUtils;
import com.telrovan.mcscan.R;

public class IconDialog extends AlertDialog implements android.view.View.OnClickListener
{
	/**
	 * These codes match the literals sent in onClick: 0 OK, 1 Cancel, 2 logout, 3 delete, 4 close;
	 * the close code is private even though 4 is sent to the Handler.
	 */
	public static final int ALERT_OK_BTN_TAP = 0;

	public static final int ALERT_CANCEL_BTN_TAP = 1;

	public static final int ALERT_LOGOUT_BTN_TAP = 2;

	public static final int ALERT_DELETE_BTN_TAP = 3;

	private static final int ALERT_CLOSE_BTN_TAP = 4;

	private Context context;
	private Handler handler;
	private String title;
	private String message;
	private Drawable icon;
	private String okTxt;
	private String cancelTxt;
	private TextView tvTitle;
	private TextView tvMessage;
	private ImageView imageIcon;
	private ImageView closeButton;
	private Button btnOK, btnCancel, logoutWalletBtn, deleteWalletBtn;
	private View buttonDivider;
	private LinearLayout shortcutView, profileView;

	private boolean isShortcutLayout;
	private boolean isLogoutLayout;

	/**
	 * isLogoutLayout only matters when isShortcutLayout is false; a null okTxt, cancelTxt or
	 * message hides that view, and a null or empty title hides the title.
	 */
	public IconDialog(Context context, String title, String message, Drawable icon, String okTxt, String cancelTxt, boolean isShortcutLayout, boolean isLogoutLayout, Handler handler)
	{
		super(context);
		this.context = context;
		this.handler = handler;
		this.title = title;
		this.message = message;
		this.icon = icon;
		this.okTxt = okTxt;
		this.cancelTxt = cancelTxt;
		this.isShortcutLayout = isShortcutLayout;
		this.isLogoutLayout = isLogoutLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Window attributes
		setContentView(R.layout.dialog_with_icon);
		setCancelable(false);

		shortcutView = (LinearLayout) this.findViewById(R.id.shortcutView);
		profileView = (LinearLayout) this.findViewById(R.id.layout_profile_buttons);

		tvTitle = (TextView) this.findViewById(R.id.txtTitle);
		tvMessage = (TextView) this.findViewById(R.id.txtMessage);
		imageIcon = (ImageView) this.findViewById(R.id.imgIcon);
		closeButton = (ImageView) this.findViewById(R.id.profile_close);
		btnOK = (Button) this.findViewById(R.id.btnOK);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		buttonDivider = this.findViewById(R.id.buttonDivider);
		logoutWalletBtn = (Button) this.findViewById(R.id.btn_wallet_logout);
		deleteWalletBtn = (Button) this.findViewById(R.id.btn_wallet_delete);
		if (isShortcutLayout)
		{
			shortcutView.setVisibility(View.VISIBLE);
			profileView.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
		}
		else
		{

			shortcutView.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			profileView.setVisibility(View.VISIBLE);
			if(isLogoutLayout){
				deleteWalletBtn.setVisibility(View.GONE);
			}else{
				deleteWalletBtn.setVisibility(View.VISIBLE);
			}
		}

		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		logoutWalletBtn.setOnClickListener(this);
		deleteWalletBtn.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// A null title passes the equals check but fails the null check, so both null and "" give
		// GONE.
		tvTitle.setVisibility(!"".equals(title) && title != null ? View.VISIBLE : View.GONE);
		tvMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		btnOK.setVisibility(okTxt == null ? View.GONE : View.VISIBLE);
		btnCancel.setVisibility(cancelTxt == null ? View.GONE : View.VISIBLE);

		tvTitle.setText(title);
		imageIcon.setImageDrawable(icon);
		btnOK.setText(okTxt);
		btnCancel.setText(cancelTxt);

		// Hiding the divider with Cancel lets OK stand alone, for example a single "OK" dialog
		// built with cancelTxt null.
		if (cancelTxt == null)
		{
			btnCancel.setVisibility(View.GONE);
			buttonDivider.setVisibility(View.GONE);
		}

		// Runs last so the message text is set only after the views have been looked up and the
		// message's visibility is chosen.
		setDialogMessage();
	}

	public void setDialogMessage()
	{
		Utility.setHtmlInTextView(tvMessage, this.message);
	}

	@Override
	public void onClick(View v)
	{
		// With no handler, any tap, including logout or delete, only closes the dialog.
		if (handler == null)
		{
			dismiss();
			return;
		}
		if (v == btnOK)
		{
			dismiss();
			this.handler.sendEmptyMessage(0);
			// The cast requires the dialog's context to be an Activity.
			ScreenUtils.enableUserInteraction((Activity) context, true);
		}
		else if (v == btnCancel)
		{
			// Cancel sends 1 without dismissing here, unlike OK and close.
			this.handler.sendEmptyMessage(1);
			ScreenUtils.enableUserInteraction((Activity) context, true);
		}
		// Logout and delete neither dismiss nor re-enable interaction; a tapped view matches only
		// one of these separate checks, so at most one message is sent.
		if (v == logoutWalletBtn)
		{
			this.handler.sendEmptyMessage(2);
		}
		if (v == deleteWalletBtn)
		{
			this.handler.sendEmptyMessage(3);
		}

		if (v == closeButton)
		{
			dismiss();
			this.handler.sendEmptyMessage(4);
			ScreenUtils.enableUserInteraction((Activity) context, true);
			AXAAnalytics.logEvent("wallet", "wallet_profile_close", null);
		}
	}
}
