package normeria.yy.com.library;

import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.request.LoginRequest;

import normeria.yy.com.library.packet.PacketDecoder;
import normeria.yy.com.library.protocol.SessRequest;

/**
 * Reply handler for the user-count query. A reply without payload calls neither callback. As
 * logged, sessionId carries the top sid and sequence the total count.
 */
class SignalChannel$5 implements RpcApi.RpcCallback<LoginRequest.LoginResponse> {
    CountListener callback;
    SignalChannel channel;

    @Override
    public void onSuccess(int i, LoginRequest.LoginResponse a) {
        if (a != null && a.ticket != null) {
            SessRequest.SessionAttributeRequest request = new SessRequest.SessionAttributeRequest();

            PacketDecoder decoder = new PacketDecoder(a.ticket);
            decoder.decode(request);
            this.channel.logger.info(String.format("getChanUserCount res success, topSid:%d, totalCount:%d", new Object[]{Long.valueOf(request.sessionId.longValue()), Long.valueOf(request.sequence.longValue())}));
            this.callback.onCounts(request.sessionId.longValue(), request.sequence.longValue());
        }
    }

    @Override
    public void onFailure(int i, int i1, int i2, Exception e) {
        this.channel.logger.debug(String.format("getChanUserCount res failure, sdkResCode:%d, srvResCode:%d", new Object[]{Integer.valueOf(i1), Integer.valueOf(i2)}));
        this.callback.onError(i1, i2, e);
    }
}
