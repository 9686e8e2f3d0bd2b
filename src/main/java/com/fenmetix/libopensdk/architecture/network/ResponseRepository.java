/*
 * Server calls by HTTP method. Each takes the api path, its params, the callback for the outcome
 * and the handler that turns the reply into its model.
 */
package com.fenmetix.libopensdk.architecture.network;

import com.fenmetix.libopensdk.api.ApiHandler;

import java.util.Map;

public interface ResponseRepository {
    void doPost(String api, Map<String, Object> objMap, ConnectApi.Callback callback, ApiHandler handler);

    void doGet(String api, Map<String, Object> objMap, ConnectApi.Callback callback, ApiHandler handler);

    void doDel(String api, Map<String, Object> objMap, ConnectApi.Callback callback, ApiHandler handler);
}
