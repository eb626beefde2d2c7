package normeria.yy.com.library;

import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.request.LoginRequest;

/**
 * Reply handler for the batch user query. Success goes through the static bridge; a transport
 * failure reports onError with a null exception.
 */
class SignalChannel$15 implements RpcApi.RpcCallback<LoginRequest.LoginResponse> {
    ResultListener callback;
    SignalChannel channel;

    @Override
    public void onSuccess(int i, LoginRequest.LoginResponse a) {
        SignalChannel.dispatchBatchUserInfoResponse(this.channel, a, this.callback);
    }

    @Override
    public void onFailure(int i, int i1, int i2, Exception e) {
        this.channel.logger.debug(String.format("batchGetUserInfo failed, sdkResCode:%d, srvResCode:%d", i1, i2));
        this.callback.onError(i1, i2, null);
    }
}
