/*
 * Builds the command-3 timed RPC. TimedPayload sends a name and a timeout, and TimedResponse
 * returns a token, code and message. encode pushes the payload and then BaseRequest's request type
 * and options, and decode sets result. onProgress posts to the handler and reports success only
 * for state 1 with code 200. Transport states and response codes are both described with
 * BindErrorText.
 */
package com.yy.platform.baseservice.request;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.ErrorCodes.BindErrorText;
import com.yy.platform.baseservice.marshal.Marshallable;

import java.nio.ByteBuffer;

public class TimedRequest extends BaseRequest<TimedRequest.TimedResponse> {

    public static class TimedPayload extends Marshallable {
        private String name;
        private long timeout;

        public TimedPayload(String name, long timeout) {
            // A null name becomes empty so writeFields can call getBytes. timeout is stored
            // unchanged, without the 1000 floor that RequestOptions applies.
            this.name = null != name ? name : "";
            this.timeout = timeout;
        }

        @Override
        public void writeFields(ByteBuffer buffer) {
            super.writeFields(buffer);
            pushBytes(name.getBytes());
            pushLong(timeout);
        }
    }

    public static class TimedResponse extends Marshallable {
        public String token;
        public int code;
        public String message;

        @Override
        public void readFields(ByteBuffer buffer) {
            super.readFields(buffer);
            // Pops token, code and message in the sender's order.
            token = popString("UTF-8");
            code = popInt();
            message = popString("UTF-8");
        }
    }

    private TimedPayload payload;

    public TimedRequest(int requestType, TimedPayload payload, RpcApi.RpcCallback<TimedResponse> callback, Bundle option, Handler handler) {
        super(3L, requestType, callback, option, handler);
        this.payload = payload;
    }

    @Override
    public void onProgress(final int requestId, final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Failures before a response carry code -1 and the text for the state.
                if (state != 1) {
                    callback.onFailure(requestId, state, -1,
                            new Exception(BindErrorText.describe(state)));
                } else {
                    // Requires decode to have set result first.
                    int code = getResultCode();
                    if (code == 200) {
                        callback.onSuccess(requestId, result);
                    } else {
                        callback.onFailure(requestId, state, code,
                                new Exception(BindErrorText.describe(code)));
                    }
                }
            }
        });
    }

    @Override
    public void decode(byte[] data) {
        super.decode(data);
        // The base decode consumes its part of the data before the response is popped.
        result = (TimedResponse) popMarshallable(TimedResponse.class);
    }

    @Override
    public byte[] encode() {
        pushMarshallable(payload);
        return super.encode();
    }

    public int getResultCode() {
        return result.code;
    }

}
