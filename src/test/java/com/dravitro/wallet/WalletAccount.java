package com.dravitro.wallet;

import android.content.Context;

import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.objects.LRProfile;
import com.dravitro.wallet.utils.Preferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.WalletServer;

/**
 * A wallet account registered at the wallet server replacement through its own calls, with a Visa
 * card ending 1111, and signed in on the phone as the wallet's login leaves it.
 */
public final class WalletAccount {

    public final String uid;
    private final String api;
    private final String access;

    public WalletAccount(WalletServer server, String email, Context app) throws Exception {
        api = "http://127.0.0.1:" + server.port() + "/wallet/api/";
        String sott = call("GET", api + "sott", null, null).get("sottValue").getAsString();
        JsonObject data = call("POST", api + "register?sott=" + sott, "{\"Email\":[{\"Type\":\"Primary\",\"Value\":\"" + email + "\"}],"
                + "\"Password\":\"Analytical1\",\"PINInfo\":{\"PIN\":\"2580\"}}", null).getAsJsonObject("Data");
        access = data.get("access_token").getAsString();
        uid = data.getAsJsonObject("Profile").get("Uid").getAsString();
        call("GET", api + "customer/" + uid, null, access);
        call("POST", api + "addCard", "{\"custId\":\"" + uid + "\",\"cardType\":\"Credit/Debit\",\"cardProvider\":\"Visa\","
                + "\"cardNo\":\"1111\",\"paymentMethodNounce\":\"nonce\"}", access);
        LRProfile profile = new LRProfile();
        profile.setuID(uid);
        LRLoginVO login = new LRLoginVO();
        login.setAccessToken(access);
        login.setLrProfile(profile);
        Preferences.setLRLoginData(app, login);
    }

    /** A payment token for the Visa card, as the wallet issues one for a sale. */
    public String paymentToken() throws Exception {
        return call("POST", api + "paymentToken", "{\"custId\":\"" + uid + "\",\"cardType\":\"Visa\",\"cardNo\":\"1111\"}", access)
                .get("clientToken").getAsString();
    }

    /** One HTTP call to a server replacement; its JSON reply. */
    public static JsonObject call(String method, String url, String body, String auth) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (auth != null) {
            connection.setRequestProperty("Authorization", auth);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
