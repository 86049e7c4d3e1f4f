package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravitro.objects.RewardPoints;
import com.dravitro.util.AppSettings;
import com.telrovan.mcscan.R;

import org.json.JSONObject;

/**
 * Fetches the loyalty card's year-to-date savings and gas reward points. The handler gets a
 * RewardPoints; a failed call gives one without a status code.
 */
public class GetRewardsService extends BaseWebService {

    private final Context context;

    public GetRewardsService(Context context, Handler handler) {
        this.context = context;
        setCallback(handler);
        setCallingInstance(new RewardPoints());
    }

    /**
     * @param cardNumber    the card number without its check digit
     * @param oldCardNumber the secondary credential, sent too when there is one
     */
    public void setParams(String cardNumber, String oldCardNumber) {
        String server = AppSettings.getInstance().getShopperServerOverride(context);
        StringBuilder url = new StringBuilder(server != null ? server : context.getString(R.string.primary_server_address))
                .append(context.getString(R.string.rewards_service_url)).append(cardNumber);
        if (!TextUtils.isEmpty(oldCardNumber)) {
            url.append("/oldCard/").append(oldCardNumber);
        }
        setPostRequest(false);
        setUrl(url.toString());
    }

    @Override
    public void parseJsonResponse(JSONObject jsonObject) {
        RewardPoints rewardPoints = new RewardPoints();
        rewardPoints.setStatusCode(jsonObject.optString("statusCode", null));
        rewardPoints.setYearToDateSavings(jsonObject.optString("yearToDateSavings", null));
        rewardPoints.setGasRewardPoints(jsonObject.optString("gasRewardPoints", null));
        Message message = new Message();
        message.what = WEB_SERVICE_SUCCESS;
        message.obj = rewardPoints;
        getCallback().sendMessage(message);
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }
}
