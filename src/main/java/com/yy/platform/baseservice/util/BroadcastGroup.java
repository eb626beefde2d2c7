/*
 * Writes a subscription key as two 8-byte fields, groupType then groupId, through Marshallable's
 * shared buffer.
 */
package com.yy.platform.baseservice.util;

import com.yy.platform.baseservice.marshal.Marshallable;

import java.nio.ByteBuffer;

/**
 * Key of a broadcast subscription: a group type and a group id.
 */
public class BroadcastGroup extends Marshallable {
	public long groupType;
	public long groupId;

	public BroadcastGroup() {
	}

	public BroadcastGroup(long groupType, long groupId) {
		this.groupType = groupType;
		this.groupId = groupId;
	}

	@Override
	public void writeFields(ByteBuffer buffer) {
		super.writeFields(buffer);
		// The order here must match readFields; pushLong writes to the inherited buffer, not the
		// argument.
		pushLong(groupType);
		pushLong(groupId);
	}

	@Override
	public void readFields(ByteBuffer buffer) {
		super.readFields(buffer);
		groupType = popLong();
		groupId = popLong();
	}
}
