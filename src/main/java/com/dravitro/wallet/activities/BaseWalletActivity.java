/*
 * Base activity for the wallet screens: it secures the window, puts a custom view with a title
 * into the support action bar, and manages one progress dialog at a time. Each service method
 * builds a web-service object with this activity and the caller's Handler, sets its parameters and
 * executes it, so results reach the caller through that Handler. retrieveCards is the exception:
 * it first encrypts the customer id and the stored email, and only then starts the card service,
 * or it sends a failure message to the same Handler. The card list is static and therefore shared
 * by every wallet activity, while customerId belongs to each instance.
 */
package com.dravitro.wallet.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravitro.homescreen.HomeScreen;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletConstantValues;
import com.dravitro.wallet.objects.EncryptedDataVO;
import com.dravitro.wallet.objects.ErrorVO;
import com.dravitro.wallet.objects.PaymentCardObject;
import com.dravitro.wallet.objects.WalletRetrieveCardsObject;
import com.dravitro.wallet.security.Encryption;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.webservices.LRFetchUserDetailsService;
import com.dravitro.wallet.webservices.LRLoginByPinService;
import com.dravitro.wallet.webservices.WalletCreateCustomerService;
import com.dravitro.wallet.webservices.WalletDeleteCardService;
import com.dravitro.wallet.webservices.WalletGetClientTokenService;
import com.dravitro.wallet.webservices.WalletPaymentTokenService;
import com.dravitro.wallet.webservices.WalletRefreshAcessTokenService;
import com.dravitro.wallet.webservices.WalletRetrieveCardsService;
import com.dravitro.wallet.webservices.WalletSetDefaultCardService;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.List;

public class BaseWalletActivity extends AppCompatActivity {


	private final static String TAG = "BaseWalletActivity";
	Context context;
	private String customerId;
	private ProgressDialog progressDialog;
	/**
	 * Set only by setUpActionBarForWallet; until then setCustomTitle does nothing.
	 */
	TextView titleTV;

	/*
	 * Payment cards, kept across multiple wallet activities
	 */
	private static List<PaymentCardObject> paymentCardsList;

	public static List<PaymentCardObject> getPaymentCardsList() {
		return paymentCardsList;
	}

	public static void setPaymentCardsList(List<PaymentCardObject> paymentCards) {
		BaseWalletActivity.paymentCardsList = paymentCards;
	}

	public void setCustomTitle(String value)
	{
		if ( titleTV != null )
			titleTV.setText( value );
	}
	
	 /**
	  * Returns null when the SDK is below 11 or the activity has no support action bar; otherwise
	  * returns the inflated custom view, with the built-in title, logo and up button hidden.
	  */
	 public View setUpActionBarForWallet(Activity activity) {

		View viewActionBar = null;
		if (Build.VERSION.SDK_INT >= 11) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled( false );
				actionBar.setDisplayUseLogoEnabled( false );
				actionBar.setDisplayHomeAsUpEnabled( false );
				actionBar.setDisplayShowCustomEnabled( true );
				actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
				LayoutInflater inflator = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				 
				viewActionBar = inflator.inflate( R.layout.custom_actionbar_wallet, null );
			    ActionBar.LayoutParams params = new ActionBar.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
			                                                               ViewGroup.LayoutParams.MATCH_PARENT );
			    titleTV = (TextView) viewActionBar.findViewById( R.id.title );
			    // The view must be attached first, because its parent is only set once it is
			    // attached; the parent is cast to Toolbar so its insets can be zeroed and the
			    // custom view can span the full width.
			    actionBar.setCustomView( viewActionBar, params );
			    ( (Toolbar) viewActionBar.getParent() ).setContentInsetsAbsolute( 0, 0 );
			    
			}
			
			
		}
		return viewActionBar;
		 
	 }
	
	@Override
	protected void onCreate(Bundle userInfo) {

        super.onCreate( userInfo );
        
        // FLAG_SECURE stops screenshots and screen recording of every wallet screen that extends
        // this class.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE );
        
		// A title feature can only be requested before content is set, so this has to stay in
		// onCreate ahead of any setContentView in subclasses.
		if (Build.VERSION.SDK_INT < 11) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Utility.setStatusBarColor(this,R.color.action_bar_color);

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		Logger.logInfo(TAG, "onBackPressed");
		finish();

	}

	/**
	 * Logs out user and closes the wallet screen. For setup type 1005 the
	 * home screen is brought back to the top.
	 */
	public void userLogout(Context context) {

		Utility.tagEvent("wallet", "wallet_logout", "BUTTON_TAP");

		// CLEAR_TOP removes the activities above an existing HomeScreen in the task, so Back
		// cannot return to the wallet screens after logout.
		if(AppSettings.getInstance().getWalletSetupType() == WalletConstantValues.TYPE_INITIALSETUP){
			// clear wallet history on return to homepage
			Intent intent = new Intent(this, HomeScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}else{
			finish();
		}
	}

	public void showWalletProgress(String msg) {

		try {

			// The previous dialog is hidden first so only one is ever shown; if showing fails
			// because the window is no longer valid, the exception is swallowed.
			Utility.hidePD(progressDialog);
			progressDialog = Utility.showPD(this, msg);

		} catch (Exception e) {

			// android.view.WindowManager$BadTokenException: Unable to add window
			// -- token android.os.BinderProxy@4503b1d0 is not valid; is your
			// activity running?
		}
	}

	public void dismissWalletProgress() {

		Utility.hidePD(progressDialog);
	}

	/**
	 * Affects only the dialog most recently shown by showWalletProgress and does nothing before
	 * one exists.
	 */
	public void updateMessage(String msg) {

		if (progressDialog != null && msg != null)
			progressDialog.setMessage(msg);
	}

	public void createBraintreeCustomer(String idStr, Handler handler) {

		Logger.logInfo(TAG, "Calling Customer Create : " + idStr);
		// The id is stored before the request runs, so getCustomerId returns it even when the
		// create call fails.
		setCustomerId(idStr);
		WalletCreateCustomerService service = new WalletCreateCustomerService(this, handler);

		service.setParams(idStr);
		service.execute();
	}

	public void retrieveCards(String idStr, Handler handler) {

		Logger.logDebug(TAG, "Calling Retrieve Cards : " + idStr);

		// Runs on the main looper and receives the result of Encryption.getEncryptedString;
		// message objects that are neither EncryptedDataVO nor ErrorVO are ignored.
		Handler encryptionHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {

				if (msg.obj instanceof EncryptedDataVO) {

					EncryptedDataVO encryptedData = (EncryptedDataVO) msg.obj;

					// success condition
					if (encryptedData.getEncryptedArray() != null && encryptedData.getEncryptedArray().size() == 2) {

						WalletRetrieveCardsService retrieveCardsService = new WalletRetrieveCardsService(BaseWalletActivity.this, handler);
						retrieveCardsService.setParams((String) encryptedData.getEncryptedArray().get(0), (String) encryptedData.getEncryptedArray().get(1));
						retrieveCardsService.execute();
					} else {

						sendErrorCallback(handler);
					}

				}

				if (msg.obj instanceof ErrorVO) {

					sendErrorCallback(handler);

				}

			}

		};

		String customerID = idStr;
		String emailID = Preferences.getEmaiID(this);

		// When either value is missing, the caller's Handler receives the failure at once and no
		// encryption or network call is made.
		if (customerID != null && emailID != null) {

			ArrayList<String> strVals = new ArrayList<String>();
			strVals.add(customerID);
			strVals.add(emailID);
			Encryption.getEncryptedString(this, strVals, Preferences.getAccessToken(this), encryptionHandler);
		} else {

			sendErrorCallback(handler);
		}

	}

	private void sendErrorCallback(Handler handler) {

		// Reports failure in the same shape a card-retrieval result uses (success false, code 0,
		// the unknown-error text), with what set to -1, so the caller can handle it like a failed
		// retrieval.
		WalletRetrieveCardsObject vo = new WalletRetrieveCardsObject();
		vo.setSuccess(false);
		vo.setMessage(getString(R.string.wallet_error_unknown));
		vo.setCode(0);
		Message msg = new Message();
		msg.obj = vo;
		msg.what = -1;
		msg.arg1 = 0;
		handler.sendMessage(msg);

	}

	/**
	 * The same pattern is used by every service call below: construct with this activity and the
	 * Handler, set the parameters, then execute.
	 */
	public void setDefaultCard(String idStr, String cardIdStr, String nonce, Handler handler) {

		Logger.logDebug(TAG, "Calling SetDefault : " + idStr + " : " + cardIdStr);
		WalletSetDefaultCardService setDefaultCardService = new WalletSetDefaultCardService(this, handler);
		setDefaultCardService.setParams(idStr, cardIdStr, nonce);
		setDefaultCardService.execute();
	}

	/**
	 * Unlike retrieveCards, which reads the access token from Preferences, this call uses the
	 * token the caller passes in.
	 */
	public void deleteCard(String idStr, String cardIdStr, String accessToken, Handler handler) {

		Logger.logInfo(TAG, "Calling Delete Card : " + idStr);
		WalletDeleteCardService deleteCardService = new WalletDeleteCardService(this, handler);
		deleteCardService.setParams(idStr, cardIdStr, accessToken);
		deleteCardService.execute();
	}

	public void getClientToken(Handler handler) {

		Logger.logDebug(TAG, "Calling Client Token Service");
		WalletGetClientTokenService clientTokenService = new WalletGetClientTokenService(this, handler);
		// The client-token request takes no arguments, but setParams is still called before
		// execute.
		clientTokenService.setParams();
		clientTokenService.execute();
	}

	public void getPaymentToken(String idStr, String cardIdStr, String accessToken, Handler handler) {

		Logger.logDebug(TAG, "Calling Payment Token : " + idStr + ":" + cardIdStr);
		WalletPaymentTokenService paymentTokenService = new WalletPaymentTokenService(this, handler);
		paymentTokenService.setParams(idStr, cardIdStr, accessToken);
		paymentTokenService.execute();
	}

	public void refreshAccessToken(String refreshToken, Handler handler) {

		Logger.logInfo(TAG, "Calling Refresh Access Token");
		WalletRefreshAcessTokenService refreshAcessTokenService = new WalletRefreshAcessTokenService(this, handler);
		refreshAcessTokenService.setParams(refreshToken);
		refreshAcessTokenService.execute();
	}

	public void loginWithPin(String pin, Handler handler) {

		Logger.logInfo(TAG, "Calling Login by pin");
		LRLoginByPinService lrLoginByPinService = new LRLoginByPinService(this, handler);
		lrLoginByPinService.setParams(pin);
		lrLoginByPinService.execute();
	}

	public void fetchLRUserDetailsWithHeader(String accessToken, String pinNumber, Handler handler) {

		Logger.logInfo(TAG, "Calling Fetch LR User Details");
		LRFetchUserDetailsService lrFetchUserDetailsService = new LRFetchUserDetailsService(this, handler);
		lrFetchUserDetailsService.setParams(accessToken, pinNumber);
		lrFetchUserDetailsService.execute();
	}

	/**
	 * Null until createBraintreeCustomer or setCustomerId sets it; each activity instance keeps
	 * its own value.
	 */
	public String getCustomerId() {

		return customerId;
	}

	public void setCustomerId(String customerId) {

		this.customerId = customerId;
	}

}
