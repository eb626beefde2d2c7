/*
 * Builds the command-2 app config RPC and delivers its outcome. encode writes the
 * AppConfigPayload, then BaseRequest appends the request type and options. decode fills result
 * with an AppConfigResponse. onProgress then posts to the handler and reports success only when
 * state is 1 and the response code is 200. Error text comes from BindErrorText for both transport
 * states and response codes.
 */
package com.yy.platform.baseservice.request;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.ErrorCodes.BindErrorText;
import com.yy.platform.baseservice.marshal.Marshallable;

import java.nio.ByteBuffer;
import java.util.Map;

public class AppConfigRequest extends BaseRequest<AppConfigRequest.AppConfigResponse> {
	private AppConfigPayload payload;

	public static class AppConfigPayload extends Marshallable {
		private long appId;
		private byte[] body;
		private String name = "";
		private long timestamp = 0;
		private Map<String, String> headers;
		private int flags;

		public AppConfigPayload(long appId, byte[] body) {
			this.appId = appId;
			this.body = body;
		}

		public AppConfigPayload(long appId, byte[] body, int flags) {
			this.appId = appId;
			this.body = body;
			this.flags = flags;
		}

		/**
		 * Fields are pushed in a fixed order (name, appId, body, timestamp, headers, flags), and
		 * that order is the wire layout; reordering them changes what the receiver reads.
		 */
		@Override
		public void writeFields(ByteBuffer buffer) {
			super.writeFields(buffer);
			pushBytes(name.getBytes());
			pushLong(appId);
			pushBytes(body);
			pushLong(timestamp);
			pushMap(headers, String.class);
			pushInt(flags);
		}

		/**
		 * Sets timestamp only while it is still 0. Calling setTimestampOnce(5) and then
		 * setTimestampOnce(9) leaves 5, but a first call with 0 leaves it unset, so a later call
		 * can still set it.
		 */
		public void setTimestampOnce(long time) {
			if (this.timestamp == 0) {
				this.timestamp = time;
			}
		}
	}

	public static class AppConfigResponse extends Marshallable {
		public String token;
		public int code;
		public String message;
		public Map<String, String> headers;

		/**
		 * Pops token, code, message and headers in the same order the sender writes them.
		 */
		@Override
		public void readFields(ByteBuffer buffer) {
			super.readFields(buffer);
			token = popString("UTF-8");
			code = popInt();
			message = popString("UTF-8");
			headers = popMap(String.class, String.class);
		}
	}

	public AppConfigRequest(int requestType, AppConfigPayload payload, RpcApi.RpcCallback<AppConfigResponse> callback, Bundle option, Handler handler) {
		super(2L, requestType, callback, option, handler);
		this.payload = payload;
	}


	@Override
	public void onProgress(final int requestId, final int state) {
		// Callbacks run on the handler's thread, not on the thread that reports progress.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// state 1: a response was received
				if (state != 1) {
					// Any state other than 1 is a failure, and -1 is passed as the code because no
					// response was decoded.
					callback.onFailure(requestId, state, -1,
							new Exception(BindErrorText.describe(state)));
				} else {
					// Reads result.code, so decode must have set result before state 1 is
					// reported. For example, code 404 goes to onFailure with the BindErrorText for
					// 404.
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
		// The base decode runs first, and the response is then popped from the data that follows.
		super.decode(data);
		result = (AppConfigResponse) popMarshallable(AppConfigResponse.class);
	}

	@Override
	public byte[] encode() {
		// The payload is pushed before BaseRequest.encode adds the request type and options, so it
		// comes ahead of them in the buffer.
		pushMarshallable(payload);
		return super.encode();
	}

	public int getResultCode() {
		return result.code;
	}
}
