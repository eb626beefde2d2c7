/*
 * Builds the command-13 tag RPC from a mode and one string map. The constructor puts the map in
 * tagsA for mode 1 or in tagsB for mode 2. encode pushes the mode and both maps, then
 * BaseRequest's fields. onProgress does nothing and decode is not overridden, so result stays
 * unset and the callback is not called from this class.
 */
package com.yy.platform.baseservice.request;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.marshal.Marshallable;

import java.nio.ByteBuffer;
import java.util.Map;

public class TagRequest extends BaseRequest<TagRequest.TagResponse> {
	private TagPayload payload;

	public static final class TagLock {

	}

	protected static class TagPayload extends Marshallable {
		private Map<String, String> tagsA;
		private Map<String, String> tagsB;
		private int mode;

		protected TagPayload(int mode) {
			this.mode = mode;
		}


		@Override
		public void writeFields(ByteBuffer buffer) {
			super.writeFields(buffer);
			// The write order is mode, tagsA, tagsB. In mode 1 or 2 one of the two maps is null.
			pushInt(mode);
			pushMap(tagsA, String.class);
			pushMap(tagsB, String.class);
		}
	}

	protected static class TagResponse extends Marshallable {

		public TagResponse() {
		}

		@Override
		public void readFields(ByteBuffer buffer) {
			super.readFields(buffer);
		}
	}

	public TagRequest(int requestType, RpcApi.RpcCallback<TagResponse> callback, Bundle option, Handler handler, int mode, Map<String, String> kvsb) {
		super(13L, requestType, callback, option, handler);
		payload = new TagPayload(mode);
		// Any other mode leaves both maps null.
		if (mode == 1) {
			payload.tagsA = kvsb;
		} else if (mode == 2) {
			payload.tagsB = kvsb;
		}
	}

	@Override
	public void onProgress(final int requestId, final int state) {

	}

	@Override
	public byte[] encode() {
		pushMarshallable(payload);
		return super.encode();
	}
}
