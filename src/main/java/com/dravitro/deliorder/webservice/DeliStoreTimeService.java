/*
 * Fetches a store's opening and closing times for the current weekday and reports them to a
 * Handler. getRequest builds a GET request from a string resource with the English short day name
 * appended, passed through DataClass.makeDynamicUrl, and setupOkHttpClient returns that request.
 * parseResponseString parses the body as JSON, createObjects maps it into a DeliStoreMasterVO, and
 * sendBackMessage posts that object to the callback given in the constructor.
 */
package com.dravitro.deliorder.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.deliorder.intent.DataClass;
import com.dravitro.deliorder.response.DeliStoreMasterVO;
import com.dravitro.util.Logger;
import com.dravitro.wallet.webservices.BaseWalletWebService;
import com.telrovan.mcscan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONObject;

public class DeliStoreTimeService extends BaseWalletWebService
{
	private static final String TAG = "DeliStoreTimeService";

	private final Context context;
	private final DataClass dataClass;

	public DeliStoreTimeService(Context context, Handler callback)
	{
		this.context = context;
		this.dataClass = new DataClass();
		setCallback(callback);
	}

	private Request getRequest()
	{
		// The URL ends with the short English day name, e.g. "Mon"
		Date today = Calendar.getInstance().getTime();
		// Locale.ENGLISH keeps the suffix the same on any device language, so a device set to
		// another language still requests the English abbreviation; the day comes from the device
		// clock and default time zone.
		String reportFormat = "EE";
		SimpleDateFormat calDate = new SimpleDateFormat(reportFormat, Locale.ENGLISH);
		String agoStr = calDate.format(today.getTime());
		Logger.logError(TAG, "Deli Day :" + agoStr);

		// The day name is appended directly to the resource string with no separator, so the
		// resource must already end where the day segment starts.
		String DVurl = dataClass.makeDynamicUrl(context.getString(R.string.deli_store_open_close_url) + agoStr);
		Request request = new Request.Builder().url(DVurl).get().build();
		Logger.logDebug(TAG, "Deli order store open/close URL - " + DVurl);
		return request;
	}

	@Override public Request setupOkHttpClient()
	{
		return getRequest();
	}

	@Override public Context getApplicationContext()
	{
		return null;
	}

	@Override public void parseResponseString(String dataReceived, int requestType)
	{
		JSONObject responseJson;
		try
		{
			Logger.logDebug(TAG, "DeliStoreTime Response" + dataReceived);
			responseJson = new JSONObject(dataReceived);
			// A what of 0 only means the body was valid JSON; a server-side failure still arrives
			// with 0, and the receiver must check the VO's success flag and code.
			sendBackMessage(createObjects(responseJson), 0, requestType);
		}
		catch (Exception e)
		{
			Logger.logError(TAG, "Exception parsing JSON 1- " + e.getMessage());
			try
			{
				// Malformed JSON yields a failure VO sent with what = -1; a NullPointerException
				// raised while sending is logged instead of propagating.
				sendBackMessage(createObjects(null), -1, requestType);
			}
			catch (NullPointerException e1)
			{
				Logger.logError(TAG, "Exception parsing JSON 2- " + e1.getMessage());
			}
		}
	}

	private void sendBackMessage(DeliStoreMasterVO deliStoreMasterVO, int status, int requestType)
	{
		Message m = new Message();
		m.obj = deliStoreMasterVO;
		m.what = status;
		m.arg1 = requestType;
		getCallback().sendMessage(m);
	}

	private DeliStoreMasterVO createObjects(JSONObject responseObj)
	{
		DeliStoreMasterVO deliMasterVO = new DeliStoreMasterVO();
		if (responseObj != null)
		{
			try
			{
				Logger.logError(TAG, "Deli store time response : " + responseObj.toString());

				if (responseObj != null)
				{
					// optString returns "" for a missing status, so a response without one takes
					// the error branch; the comparison ignores case, so "SUCCESS" also counts.
					if (responseObj.optString("status").equalsIgnoreCase("success"))
					{
						deliMasterVO.setSuccess(true);
						deliMasterVO.setMessage("");
						deliMasterVO.setCode(1);
						// If "dvhours" is missing, success stays true and code 1 while start and
						// end keep the VO's defaults.
						JSONObject obj = responseObj.optJSONObject("dvhours");
						if (obj != null)
						{
							// optString gives "" for a missing startTime or endTime key.
							deliMasterVO.setDeliStoreStart(obj.optString("startTime"));
							deliMasterVO.setDeliStoreEnd(obj.optString("endTime"));
						}
					}
					else
					{
						HashMap<String, Object> storeOfferDetails = new HashMap<>();
						storeOfferDetails.put("errorCode", responseObj.optString("errorCode"));
						// A non-success status clears both times and sets the generic user message
						// with code 0.
						deliMasterVO.setSuccess(false);
						deliMasterVO.setDeliStoreStart("");
						deliMasterVO.setDeliStoreEnd("");
						deliMasterVO.setMessage("Sorry! An error has occurred. Please try again.");
						deliMasterVO.setCode(0);
					}
				}
				else
				{
					Logger.logError(TAG, "No response object received");
					deliMasterVO.setSuccess(false);
					deliMasterVO.setDeliStoreStart("");
					deliMasterVO.setDeliStoreEnd("");
					deliMasterVO.setMessage("Sorry! An error has occurred. Please try again.");
					deliMasterVO.setCode(0);
				}
			}
			catch (Exception e)
			{
				// Unlike the other failure paths, start and end are not reset here.
				deliMasterVO.setSuccess(false);
				Logger.logError(TAG, "Success false error occurred :" + e.toString());
				deliMasterVO.setMessage("Sorry! An error has occurred. Please try again.");
				deliMasterVO.setCode(0);
			}
		}
		else
		{
			// A null object, which comes from a parse failure, gets the same failure values as a
			// server error.
			deliMasterVO.setSuccess(false);
			deliMasterVO.setDeliStoreStart("");
			deliMasterVO.setDeliStoreEnd("");
			deliMasterVO.setMessage("Sorry! An error has occurred. Please try again.");
			deliMasterVO.setCode(0);
		}
		return deliMasterVO;
	}
}
