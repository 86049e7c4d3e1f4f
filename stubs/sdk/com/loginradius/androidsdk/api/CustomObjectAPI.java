// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
// Custom objects are kept per account and object name, in memory.
package com.loginradius.androidsdk.api;

import com.google.gson.JsonObject;
import com.loginradius.androidsdk.handler.AsyncHandler;
import com.loginradius.androidsdk.resource.QueryParams;
import com.loginradius.androidsdk.response.customobject.CreateCustomObject;
import com.loginradius.androidsdk.response.customobject.ReadCustomObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Objects live only in memory and each handler is called on the caller's thread before the method
 * returns, unlike the SDK, which sends these requests to the service.
 */
public class CustomObjectAPI {

    public void createCustomObject(QueryParams queryParams, JsonObject object, AsyncHandler<CreateCustomObject> handler) {
        List<CreateCustomObject> objects = objects(queryParams, handler);
        if (objects == null)
            return;
        CreateCustomObject created = new CreateCustomObject(UUID.randomUUID().toString(), object);
        synchronized (AuthenticationAPI.class) {
            objects.add(created);
        }
        handler.onSuccess(created);
    }

    public void readCustomObjectByToken(QueryParams queryParams, AsyncHandler<ReadCustomObject> handler) {
        List<CreateCustomObject> objects = objects(queryParams, handler);
        if (objects != null)
            handler.onSuccess(new ReadCustomObject(new ArrayList<>(objects)));
    }

    public void updateCustomObject(QueryParams queryParams, JsonObject object, AsyncHandler<CreateCustomObject> handler) {
        List<CreateCustomObject> objects = objects(queryParams, handler);
        if (objects == null)
            return;
        for (CreateCustomObject existing : objects) {
            if (queryParams.getObjectRecordId() == null || queryParams.getObjectRecordId().equals(existing.getId())) {
                existing.setCustomObject(object);
                handler.onSuccess(existing);
                return;
            }
        }
        AuthenticationAPI.fail(handler, 404, "No such custom object");
    }

    private static List<CreateCustomObject> objects(QueryParams queryParams, AsyncHandler<?> handler) {
        AuthenticationAPI.Account account = AuthenticationAPI.account(queryParams.getAccess_token());
        if (account == null) {
            AuthenticationAPI.fail(handler, 906, "The access token is invalid or has expired");
            return null;
        }
        synchronized (AuthenticationAPI.class) {
            return account.objects.computeIfAbsent(String.valueOf(queryParams.getObjectname()), k -> new ArrayList<>());
        }
    }
}
