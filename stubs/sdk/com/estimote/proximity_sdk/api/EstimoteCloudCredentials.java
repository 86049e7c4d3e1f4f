// Stand-in for the beacon SDK's cloud credentials (com.estimote.proximity_sdk.api): the app's id
// and token. There is no cloud here, so nothing reads them.
package com.estimote.proximity_sdk.api;

public class EstimoteCloudCredentials {

    public EstimoteCloudCredentials(String appId, String appToken) {
    }
}
