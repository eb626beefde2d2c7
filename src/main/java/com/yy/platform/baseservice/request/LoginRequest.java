/*
 * Builds the command-1 login RPC and delivers its outcome. LoginPayload carries the credentials,
 * device id, signature, channel, two string maps and a version. encode pushes the payload, then
 * BaseRequest appends the request type and options. decode fills result with a LoginResponse
 * holding the token, code, user and session data. onProgress posts to the handler and reports
 * success only for state 1 with code 200. Transport states are described with ClientErrorText and
 * response codes with ServiceErrorText.
 */
package com.yy.platform.baseservice.request;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.ErrorCodes.ClientErrorText;
import com.yy.platform.baseservice.ErrorCodes.ServiceErrorText;
import com.yy.platform.baseservice.marshal.Marshallable;

import java.nio.ByteBuffer;
import java.util.Map;

public class LoginRequest extends BaseRequest<LoginRequest.LoginResponse> {
	private LoginPayload payload;

	public static class LoginResponse extends Marshallable {
		public String token;
		public int code;
		public String userId;
		public String nickname;
		public String avatar;
		public String sessionId;
		public byte[] ticket;
		public Map<String, String> headers;
		public String extra;

		/**
		 * Pops fields in the exact order the sender writes them. ticket is raw bytes, headers is a
		 * string map and code is an int; the rest are UTF-8 strings.
		 */
		@Override
		public void readFields(ByteBuffer buffer) {
			super.readFields(buffer);
			token = popString("UTF-8");
			code = popInt();
			userId = popString("UTF-8");
			nickname = popString("UTF-8");
			avatar = popString("UTF-8");
			sessionId = popString("UTF-8");
			ticket = popBytes();
			headers = popMap(String.class, String.class);
			extra = popString("UTF-8");
		}
	}

	public static class LoginPayload extends Marshallable {
		/**
		 * The empty defaults give writeFields a non-null string to call getBytes on when a
		 * constructor skips a field.
		 */
		private String account = "";
		private String password = "";
		private String deviceId = "";
		private byte[] signature = "".getBytes();
		private String channel = "";
		private Map<String, String> extras;
		private Map<String, String> headers;
		private String version = "";

		public LoginPayload(String account, String password, String deviceId, byte[] signature, String channel, Map<String, String> extras, Map<String, String> headers, String version) {
			// Null strings become empty so that writeFields can call getBytes on them. signature,
			// extras and headers are stored as passed, including null.
			this.account = null != account ? account : "";
			this.password = null != password ? password : "";
			this.deviceId = null != deviceId ? deviceId : "";
			this.signature = signature;
			this.channel = null != channel ? channel : "";
			this.extras = extras;
			this.headers = headers;
			this.version = null != version ? version : "";
		}

		/**
		 * In this short form, account, channel and version keep their empty defaults, and extras
		 * and headers stay null.
		 */
		public LoginPayload(String password, String deviceId, byte[] signature) {
			this.password = null != password ? password : "";
			this.deviceId = null != deviceId ? deviceId : "";
			this.signature = signature;
		}

		@Override
		public void writeFields(ByteBuffer buffer) {
			super.writeFields(buffer);
			pushBytes(account.getBytes());
			pushBytes(password.getBytes());
			pushBytes(deviceId.getBytes());
			// signature is written with pushBytes32 rather than pushBytes like the other byte
			// fields, so changing either call alters the wire layout.
			pushBytes32(signature);
			pushBytes(channel.getBytes());
			pushMap(extras, String.class);
			pushMap(headers, String.class);
			pushBytes(version.getBytes());
		}
	}

	public LoginRequest(int requestType, LoginPayload payload, RpcApi.RpcCallback<LoginResponse> callback, Bundle option, Handler handler) {
		super(1L, requestType, callback, option, handler);
		this.payload = payload;
	}

	@Override
	public void onProgress(final int requestId, final int state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// State 1 means a response arrived. Any other state fails with code -1 and the
				// ClientErrorText for that state.
				if (state != 1) {
					callback.onFailure(requestId, state, -1,
							new Exception(ClientErrorText.describe(state)));
				} else {
					// Reads result.code, so decode must have run before state 1 is reported.
					int code = getResultCode();
					if (code == 200) {
						callback.onSuccess(requestId, result);
					} else {
						callback.onFailure(requestId, state, code,
								new Exception(ServiceErrorText.describe(code)));
					}
				}
			}
		});
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		result = (LoginResponse) popMarshallable(LoginResponse.class);
	}

	@Override
	public byte[] encode() {
		// The payload is pushed before BaseRequest.encode appends the request type and options.
		buffer = pushMarshallable(payload);
		return super.encode();
	}

	public int getResultCode() {
		return result.code;
	}
}
