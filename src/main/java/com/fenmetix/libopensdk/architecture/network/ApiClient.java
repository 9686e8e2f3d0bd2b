/*
 * Implements ResponseRepository by sending get, post and delete calls through doRequest. The
 * request parameters are merged with app-wide fields (grant_app, channel, time), turned into JSON,
 * encrypted with the SDK public key, and sent as field "q" alongside "v". A response body goes to
 * the caller's ApiHandler for parsing. An empty body or a null parse result becomes the default
 * error, and anything else reaches callback.onSuccess. Transport failures go straight to
 * callback.onFail.
 */
package com.fenmetix.libopensdk.architecture.network;

import android.text.TextUtils;

import com.fenmetix.libopensdk.OpenSDKInst;
import com.fenmetix.libopensdk.api.ApiHandler;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.libopensdk.util.JSONUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.libopensdk.util.RSAUtil;

import java.util.HashMap;
import java.util.Map;

public class ApiClient implements ResponseRepository {

    private static final String GET = "get";
    private static final String POST = "post";
    private static final String DEL = "del";

    @Override
    public void doPost(String api, Map<String, Object> objMap, ConnectApi.Callback callback, ApiHandler handler) {
        doRequest(POST, api, objMap, callback, handler);
    }

    @Override
    public void doGet(String api, Map<String, Object> objMap, ConnectApi.Callback callback, ApiHandler handler) {
        doRequest(GET, api, objMap, callback, handler);
    }

    @Override
    public void doDel(String api, Map<String, Object> objMap, ConnectApi.Callback callback, ApiHandler handler) {
        doRequest(DEL, api, objMap, callback, handler);
    }

    public void doRequest(String requestType, String api, Map<String, Object> objMap, final ConnectApi.Callback callback,
                          final ApiHandler handler) {
        // A new HttpBuilder is made for each request, reading the base URL and language from
        // OpenSDKInst at call time, so configuration changes apply from the next request.
        HttpBuilder httpBuilder = new HttpBuilder.Builder()
                .baseURL(OpenSDKInst.INSTANCE.baseUrl())
                .isDebug(false)
                .header("Accept-Language", OpenSDKInst.INSTANCE.config().getLanguage())
                .build();

        String q = generateReqData(objMap);

        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("q", q);
        reqMap.put("v", OpenSDKInst.INSTANCE.grantApp());

        String reqType;

        // Maps the internal constant to the verb name the builder takes: DEL becomes "delete", and
        // any unknown type falls back to post. A null requestType throws NullPointerException in a
        // string switch.
        switch (requestType) {
            case GET:
                reqType = "get";
                break;
            case POST:
                reqType = "post";
                break;
            case DEL:
                reqType = "delete";
                break;
            default:
                reqType = "post";
                break;
        }

        httpBuilder.doRequest(reqType, api, reqMap, new ICallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d("响应：" + response);
                handle(response, callback, handler);
            }

            @Override
            public void onFailure(ApiError apiError) {
                LogUtil.d("异常：" + apiError.getErrorMsg());
                callback.onFail(apiError);
            }
        });
    }

    private String generateReqData(Map<String, Object> objMap) {
        // Copies the map so the caller's map is left unchanged. The added keys overwrite any
        // caller values with the same name.
        Map<String, Object> params = new HashMap<>(objMap);
        params.put("grant_app", OpenSDKInst.INSTANCE.grantApp());
        params.put("channel", OpenSDKInst.INSTANCE.channel());
        params.put("time", String.valueOf(System.currentTimeMillis()));

        // Only the keys are logged, not the values.
        LogUtil.d("请求：" + params.keySet());
        // Any exception while building the JSON or encrypting is logged and an empty string is
        // returned, so the request is still sent with an empty "q".
        try {
            return RSAUtil.encryptByPublicKey(JSONUtil.objMapToJsonStr(params),
                    OpenSDKInst.INSTANCE.publicKey());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("Client sign encrypt error");
            return "";
        }
    }

    private void handle(String body, ConnectApi.Callback callback, ApiHandler handler) {
        if (TextUtils.isEmpty(body)) {
            callback.onFail(ErrorUtil.INSTANCE.defaultError());
        } else {
            // The handler chooses the result type. A null result is treated as a failure.
            Object response = handler.handle(body);
            if (response == null) {
                callback.onFail(ErrorUtil.INSTANCE.defaultError());
            } else {
                callback.onSuccess(response);
            }
        }
    }
}
