package normeria.yy.com.library;

import com.yy.platform.baseservice.d_2;

/**
 * Reply handler for the batch user query. Success goes through the static bridge; a transport
 * failure reports onError with a null exception.
 */
class SignalChannel$15 implements d_2.a<com.yy.platform.baseservice.c.d.b> {
    ResultListener callback;
    SignalChannel channel;

    @Override
    public void a(int i, com.yy.platform.baseservice.c.d.b a) {
        SignalChannel.dispatchBatchUserInfoResponse(this.channel, a, this.callback);
    }

    @Override
    public void a(int i, int i1, int i2, Exception e) {
        this.channel.logger.debug(String.format("batchGetUserInfo failed, sdkResCode:%d, srvResCode:%d", i1, i2));
        this.callback.onError(i1, i2, null);
    }
}
