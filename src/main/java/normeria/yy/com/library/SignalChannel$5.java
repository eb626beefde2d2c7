package normeria.yy.com.library;

import com.yy.platform.baseservice.d_2;

import normeria.yy.com.library.packet.PacketDecoder;
import normeria.yy.com.library.protocol.SessRequest;

/**
 * Reply handler for the user-count query. A reply without payload calls neither callback. As
 * logged, sessionId carries the top sid and sequence the total count.
 */
class SignalChannel$5 implements d_2.a<com.yy.platform.baseservice.c.d.b> {
    CountListener callback;
    SignalChannel channel;

    @Override
    public void a(int i, com.yy.platform.baseservice.c.d.b a) {
        if (a != null && a.g != null) {
            SessRequest.SessionAttributeRequest request = new SessRequest.SessionAttributeRequest();

            PacketDecoder decoder = new PacketDecoder(a.g);
            decoder.decode(request);
            this.channel.logger.info(String.format("getChanUserCount res success, topSid:%d, totalCount:%d", new Object[]{Long.valueOf(request.sessionId.longValue()), Long.valueOf(request.sequence.longValue())}));
            this.callback.onCounts(request.sessionId.longValue(), request.sequence.longValue());
        }
    }

    @Override
    public void a(int i, int i1, int i2, Exception e) {
        this.channel.logger.debug(String.format("getChanUserCount res failure, sdkResCode:%d, srvResCode:%d", new Object[]{Integer.valueOf(i1), Integer.valueOf(i2)}));
        this.callback.onError(i1, i2, e);
    }
}
