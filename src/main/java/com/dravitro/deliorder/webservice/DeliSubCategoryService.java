/*
 * Fetches the sub-categories under one parent category and delivers them to a Handler as a
 * GetDeliSubCategoryResponse. The request URL is a string resource followed directly by parentId,
 * built through DataClass.makeDynamicUrl. parseResponseString parses the body, createObjects turns
 * each entry of the "subCategory" array into a DeliSubCategoryVO, and sendBackMessage posts the
 * result with what = 0 after a successful parse or -1 after a parse failure.
 */
package com.dravitro.deliorder.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.deliorder.intent.DataClass;
import com.dravitro.deliorder.response.DeliSubCategoryVO;
import com.dravitro.util.Logger;
import com.dravitro.wallet.webservices.BaseWalletWebService;
import com.velvatra.mcommerce.vo.GetDeliSubCategoryResponse;
import com.telrovan.mcscan.R;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliSubCategoryService extends BaseWalletWebService
{
	private static final String TAG = "DeliSubCategoryService";

	private final Context context;
	/**
	 * Used both as the URL suffix and as the parent id stamped on every returned item; if null,
	 * string concatenation puts the text "null" into the URL.
	 */
	private String parentId;
	private final DataClass dataClass;

	public DeliSubCategoryService(Context context, Handler callback, String parentId)
	{
		this.context = context;
		this.parentId = parentId;
		this.dataClass = new DataClass();
		setCallback(callback);
	}

	private Request getRequest()
	{
		String DVurl = dataClass.makeDynamicUrl(context.getString(R.string.deli_sub_category_url)+ parentId);
		Request request = new Request.Builder().url(DVurl).get().build();
		Logger.logDebug(TAG, "Deli order sub category URL - " + DVurl);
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
			Logger.logDebug(TAG, "Deli main category Response" + dataReceived);
			responseJson = new JSONObject(dataReceived);
			// what = 0 is sent for any JSON object body; whether items were found is read from the
			// response itself.
			sendBackMessage(createObjects(responseJson), 0, requestType);
		}
		catch (Exception e)
		{
			Logger.logError(TAG, "Exception parsing JSON 1- " + e.getMessage());
			try
			{
				sendBackMessage(createObjects(null), -1, requestType);
			}
			catch (NullPointerException e1)
			{
				Logger.logError(TAG, "Exception parsing JSON 2- " + e1.getMessage());
			}
		}
	}

	private void sendBackMessage(GetDeliSubCategoryResponse responseObject, int status, int requestType)
	{
		Message m = new Message();
		m.obj = responseObject;
		m.what = status;
		m.arg1 = requestType;
		getCallback().sendMessage(m);
	}

	private GetDeliSubCategoryResponse createObjects(JSONObject responseObj)
	{
		GetDeliSubCategoryResponse response = new GetDeliSubCategoryResponse();
		if (responseObj != null)
		{
			try
			{
				Logger.logError(TAG, "Deli sub category response : " + responseObj.toString());

				if (responseObj != null)
				{
					// On success the message field holds the raw JSON text, not a user message,
					// and success is true even when "subCategory" is missing, leaving the item
					// list empty.
					response.setMessage(responseObj.toString());
					response.setSuccess(true);
					response.setCode(1);
					JSONArray subCatList = responseObj.optJSONArray("subCategory");
					if (subCatList != null)
					{
						DeliSubCategoryVO deliSubCategoryVO;
						JSONObject subCatObj;
						// Items keep the server's array order; an array of three objects gives
						// three VOs added in that order.
						for (int i = 0; i < subCatList.length(); i++)
						{
							// A non-object element makes this cast throw, which the catch below
							// turns into a failure response, while items already added stay in the
							// response.
							subCatObj = (JSONObject) subCatList.get(i);
							deliSubCategoryVO = new DeliSubCategoryVO();
							deliSubCategoryVO.setCategoryId(subCatObj.optString("id"));
							deliSubCategoryVO.setCategoryName(subCatObj.optString("name"));
							// optBoolean gives false and optInt gives 0 when the key is missing,
							// so absent fields read as hidden with zero items.
							deliSubCategoryVO.setCategoryVisible(subCatObj.optBoolean("visible"));
							deliSubCategoryVO.setCategoryUrl(subCatObj.optString("url"));
							deliSubCategoryVO.setItemCount(subCatObj.optInt("itemCount"));
							deliSubCategoryVO.setParentId(parentId);
							response.addItemVos(deliSubCategoryVO);
						}
					}
				}
				else
				{
					Logger.logError(TAG, "No Product object received");

					DeliSubCategoryVO deliSubCategoryVO = new DeliSubCategoryVO();
					deliSubCategoryVO.setCategoryId("");
					deliSubCategoryVO.setCategoryName("");
					deliSubCategoryVO.setCategoryVisible(false);
					deliSubCategoryVO.setCategoryUrl("");
				}
			}
			catch (Exception e)
			{
				// The failure flags overwrite the earlier success flags but leave the message as
				// set here and any items already collected.
				response.setSuccess(false);
				Logger.logError(TAG, "Success false error occured :" + e.toString());
				response.setMessage("Sorry! An error has occurred. Please try again.");
				response.setCode(0);
			}
		}
		else
		{
			// A null object, which comes from a JSON parse failure, gives a failure response with
			// no items.
			response.setSuccess(false);
			response.setMessage("Sorry! An error has occurred. Please try again.");
			response.setCode(0);
		}
		return response;
	}
}
