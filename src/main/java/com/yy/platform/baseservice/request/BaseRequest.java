/*
 * Shared base for the RPC requests, holding the command, request type, options, callback, handler
 * and decoded result. Each subclass pushes its payload and then calls encode here. This encode
 * appends the request type and options before Marshallable produces the bytes. onProgress is each
 * subclass's hook for reporting an outcome through the callback on the handler.
 */
package com.yy.platform.baseservice.request;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.marshal.Marshallable;
import com.yy.platform.baseservice.marshal.UnsignedInt;

public abstract class BaseRequest<T extends Marshallable> extends Marshallable {

	protected T result;
	
	protected Handler handler;
	protected RpcApi.RpcCallback<T> callback;
	protected int requestType;
	protected RequestSupport.RequestOptions options;
	
	public BaseRequest(long cmd, int requestType, RpcApi.RpcCallback<T> callback, Bundle option, Handler handler) {
		// The command id is wrapped as an unsigned int; for example, LoginRequest passes 1L.
		setCommand(UnsignedInt.valueOf(cmd));
		this.requestType = requestType;
		// A null Bundle yields options with four empty maps.
		this.options = new RequestSupport.RequestOptions(option);
		this.callback = callback;
		this.handler = handler;
	}		

	public abstract void onProgress(final int requestId, final int state);
	
	@Override
	public void decode(byte[] data) {
		super.decode(data);
	}

	@Override
	public byte[] encode() {
		pushInt(requestType);
		buffer = pushMarshallable(options);
		return super.encode();
	}	
}
