/*
 * Builds the command-5 report RPC. ReportPayload carries a name, a list of BroadcastGroup items
 * and a flag byte, and ReportResponse returns a name and a code. encode pushes the payload and
 * then BaseRequest's fields, and decode pops the response. onProgress posts success for state 1
 * with code 200. Otherwise it posts a failure with ClientErrorText for the state or
 * ServiceErrorText for the code.
 */
package com.yy.platform.baseservice.request;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.ErrorCodes.ClientErrorText;
import com.yy.platform.baseservice.ErrorCodes.ServiceErrorText;
import com.yy.platform.baseservice.marshal.Marshallable;
import com.yy.platform.baseservice.util.BroadcastGroup;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ReportRequest extends BaseRequest<ReportRequest.ReportResponse> {
	private ReportPayload payload;

	public static class ReportPayload extends Marshallable {
		private String name;
		private ArrayList<BroadcastGroup> items;
		private byte flag;

		public ReportPayload(String name, ArrayList<BroadcastGroup> items, byte flag) {
			this.name = name;
			this.items = items;
			this.flag = flag;
		}

		/**
		 * name must be non-null because getBytes is called on it. The write order is name, items,
		 * flag.
		 */
		@Override
		public void writeFields(ByteBuffer buffer) {
			super.writeFields(buffer);
			pushBytes(name.getBytes());
			pushCollection(items, BroadcastGroup.class);
			pushByte(flag);
		}
	}

	public static class ReportResponse extends Marshallable {
		public String name;
		public int code;

		@Override
		public void readFields(ByteBuffer buffer) {
			super.readFields(buffer);
			// Reads name and then code, matching the sender's order.
			name = popString("UTF-8");
			code = popInt();
		}
	}

	public ReportRequest(int requestType, ReportPayload payload, RpcApi.RpcCallback<ReportResponse> callback, Bundle option, Handler handler) {
		super(5L, requestType, callback, option, handler);
		this.payload = payload;
	}

	@Override
	public void onProgress(final int requestId, final int state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// States other than 1 carry code -1, since no response code was decoded.
				if (state != 1) {
					callback.onFailure(requestId, state, -1,
							new Exception(ClientErrorText.describe(state)));
				} else {
					// decode must have set result before state 1 arrives.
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
		result = (ReportResponse) popMarshallable(ReportResponse.class);
	}

	@Override
	public byte[] encode() {
		// The payload goes ahead of the request type and options that BaseRequest.encode appends.
		pushMarshallable(payload);
		return super.encode();
	}

	public int getResultCode() {
		return result.code;
	}
}
