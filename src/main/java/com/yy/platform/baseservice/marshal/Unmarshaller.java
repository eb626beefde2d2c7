package com.yy.platform.baseservice.marshal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decoder of the notify payloads the channel receives: they carry no header, unmarshal reads the
 * fields straight from the start.
 */
public class Unmarshaller extends Marshallable {

	@Override
	public void decode(byte[] data) {
		unmarshal(data);
	}

	public void unmarshal(byte[] data) {
		buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}
}
