/*
 * Fetches the shopping cart details from the in-store server and turns the reply into a
 * GetShoppingCartResponse. execute wraps this agent in a SimpleServiceCaller, and this agent's
 * prepareRequest and handleResult build the URL and parse the reply. Results go to the handler
 * passed to the constructor.
 */
package com.velvatra.mcommerce.webcallers;

import android.os.Handler;

import com.dravitro.util.Logger;
import com.velvatra.mcommerce.dataitems.ItemVo;
import com.velvatra.mcommerce.vo.GetShoppingCartResponse;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category class used for making call to shopping cart details service.
 * 
 */
public class GetCartAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent, WebServiceCaller.SimpleServiceCallerAgent<GetShoppingCartResponse> {
	private static final String TAG = GetCartAgent.class.getSimpleName();
	
	public GetCartAgent(Handler handler) {
		setCallback(handler);
	}

	@Override
	public String prepareRequest() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(LibrarySettings.getInstance().getInstoreServerAddress());
		// Example: address + "/CCWebMobile/resources/cartDetails/v1", with no request parameters
		// in the URL.
		strBuilder.append("/CCWebMobile/resources/cartDetails/v1");
		return strBuilder.toString();
	}

	@Override
	public GetShoppingCartResponse handleResult(JSONObject json) {
		GetShoppingCartResponse resp = new GetShoppingCartResponse();
		// Parsing runs in order: base fields, then the totals from cartTotals, then each entry of
		// cartItems.
		try {
			parseBaseInstoreResponse(json, resp);
			JSONObject totals = json.getJSONObject("cartTotals");
			resp.setNetTotal(totals.getString("netTotal"));
			resp.setNetTotalWithTax(totals.getString("netTotalWithTax"));
			resp.setTotalSavings(totals.getString("totalSavings"));
			resp.setTargetedCouponSavings(totals.getString("targtedCouponSavings"));
			resp.setTaxSupported(totals.getBoolean("isTaxSupported"));
			resp.setTax(totals.getString("tax"));
			resp.setTaxDisclaimer(totals.getString("taxDisclaimer"));
			
			JSONArray items = json.getJSONArray("cartItems");
			List<ItemVo> itemVos = new ArrayList<ItemVo>();
			// Keeps the server's item order. An empty cartItems array gives an empty list, not
			// null.
			for (int i = 0; i < items.length(); i++) {
				ItemVo itemVo = parseItemVo(items.getJSONObject(i));
				itemVos.add(itemVo);
			}
			resp.setItemVos(itemVos);
		} catch (JSONException e) {
			Logger.logError(TAG, "ERROR : " + e);
			resp.setSuccess(false);
		}
		return resp;
	}

	@Override
	public void execute(Object requestParams, Handler clientCallback) {
		SimpleServiceCaller<GetShoppingCartResponse> androidCaller = 
				new SimpleServiceCaller<GetShoppingCartResponse>(getCallback(), this);
		setClientCallback(clientCallback);
		setRequestParams(requestParams);
		super.executeCaller(androidCaller);
	}
}
