/*
 * Defines a callback-based call contract: rpcCall takes a login payload plus a Bundle and returns
 * an int, while the outcome is reported through onSuccess or onFailure, both tagged with the uri.
 */
package com.yy.platform.baseservice;

import android.os.Bundle;

import com.yy.platform.baseservice.request.LoginRequest;

import java.util.Map;

public interface RpcApi {
    interface RpcCallback<T> {
        void onSuccess(int uri,T response);
        void onFailure(int code,int uri,int seq,Exception error);
    }
    int rpcCall(LoginRequest.LoginPayload request, Bundle svidInfo,RpcCallback<LoginRequest.LoginResponse> callback);
    void setDefaultHeaders(Map<String, String> headers);
    void setDefaultRouteArgs(Map<String, String> args);
}
