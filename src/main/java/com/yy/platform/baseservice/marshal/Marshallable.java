/*
 * Subclasses define a message by overriding writeFields and readFields with push and pop calls in
 * the same order. The buffer field is the shared cursor: pushes append at its position, pops read
 * from it, and nested messages borrow it so their fields sit inline.
 */
package com.yy.platform.baseservice.marshal;

import java.lang.reflect.Constructor;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Byte codec of the service channel. Numbers are little endian; pushBytes and popString carry a
 * 16-bit length, pushBytes32 and popBytes a 32-bit one; maps and collections start with a 32-bit
 * count, map keys are strings. encode() puts an 8-byte header (length, command) before what was
 * pushed, decode() reads it back and leaves the buffer at the body.
 */
public class Marshallable {

	/**
	 * Null until the first push or decode; ensure may swap it for a larger copy, so callers go
	 * through the field rather than a saved reference.
	 */
	protected ByteBuffer buffer;
	private UnsignedInt command = UnsignedInt.valueOf(0);

	public void setCommand(UnsignedInt command) {
		this.command = command;
	}

	public UnsignedInt getCommand() {
		return command;
	}

	/**
	 * Empty hooks: a subclass pushes its fields onto this object's buffer here, in the order
	 * readFields pops them.
	 */
	public void writeFields(ByteBuffer buffer) {
	}

	public void readFields(ByteBuffer buffer) {
	}

	public byte[] encode() {
		writeFields(ensure(0));
		// The buffer is never flipped, so its position is the body length; a 16-byte body gives a
		// length field of 24, which counts the header itself.
		int size = buffer.position();
		ByteBuffer out = ByteBuffer.allocate(size + 8).order(ByteOrder.LITTLE_ENDIAN);
		out.putInt(size + 8).putInt(command.intValue());
		out.put(buffer.array(), 0, size);
		return out.array();
	}

	public void decode(byte[] data) {
		buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		// The total length is read and dropped; only the command is kept.
		buffer.getInt();
		command = UnsignedInt.valueOf(Uint32.toLong(buffer.getInt()));
		readFields(buffer);
	}

	private ByteBuffer ensure(int more) {
		if (buffer == null) {
			buffer = ByteBuffer.allocate(Math.max(256, more)).order(ByteOrder.LITTLE_ENDIAN);
		} else if (buffer.remaining() < more) {
			// Growth doubles the capacity unless that is still too small: capacity 256 at position
			// 250 asking 10 more gives 512, and copying the written bytes leaves the new position
			// at 250.
			ByteBuffer grown = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + more))
					.order(ByteOrder.LITTLE_ENDIAN);
			grown.put(buffer.array(), 0, buffer.position());
			buffer = grown;
		}
		return buffer;
	}

	public ByteBuffer pushByte(byte b) {
		return ensure(1).put(b);
	}

	public ByteBuffer pushBool(boolean b) {
		return pushByte((byte) (b ? 1 : 0));
	}

	public ByteBuffer pushInt(int i) {
		return ensure(4).putInt(i);
	}

	public ByteBuffer pushLong(long l) {
		return ensure(8).putLong(l);
	}

	public ByteBuffer pushBytes(byte[] bytes) {
		if (bytes == null) {
			bytes = new byte[0];
		}
		ensure(2 + bytes.length).putShort((short) bytes.length);
		return buffer.put(bytes);
	}

	public ByteBuffer pushBytes32(byte[] bytes) {
		if (bytes == null) {
			bytes = new byte[0];
		}
		ensure(4 + bytes.length).putInt(bytes.length);
		return buffer.put(bytes);
	}

	public ByteBuffer pushString(String s) {
		return pushBytes(s == null ? null : s.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * Writes m's fields into this buffer and returns the buffer, which may have been replaced by
	 * a larger one.
	 */
	public ByteBuffer pushMarshallable(Marshallable m) {
		// m is lent this buffer so its pushes append inline; the buffer is taken back afterwards
		// because m's pushes may have grown it, then m lets go of it.
		m.buffer = ensure(0);
		m.writeFields(m.buffer);
		buffer = m.ensure(0);
		m.buffer = null;
		return buffer;
	}

	/**
	 * Types not listed are cast to Marshallable; byte[] gets a 32-bit length here, unlike
	 * pushBytes.
	 */
	private void pushValue(Object value, Class<?> type) {
		if (type == Byte.class) {
			pushByte((Byte) value);
		} else if (type == Boolean.class) {
			pushBool((Boolean) value);
		} else if (type == Integer.class) {
			pushInt((Integer) value);
		} else if (type == Long.class) {
			pushLong((Long) value);
		} else if (type == String.class) {
			pushString((String) value);
		} else if (type == byte[].class) {
			pushBytes32((byte[]) value);
		} else {
			pushMarshallable((Marshallable) value);
		}
	}

	public <V> ByteBuffer pushMap(Map<String, V> map, Class<V> valueClass) {
		if (map == null) {
			// A null map is written as count 0 and so reads back as an empty map.
			return pushInt(0);
		}
		pushInt(map.size());
		for (Map.Entry<String, V> e : map.entrySet()) {
			pushString(e.getKey());
			pushValue(e.getValue(), valueClass);
		}
		return buffer;
	}

	public <V> ByteBuffer pushCollection(Collection<V> items, Class<V> elemClass) {
		if (items == null) {
			return pushInt(0);
		}
		pushInt(items.size());
		for (V item : items) {
			pushValue(item, elemClass);
		}
		return buffer;
	}

	public byte popByte() {
		return buffer.get();
	}

	public boolean popBool() {
		return buffer.get() != 0;
	}

	public int popInt() {
		return buffer.getInt();
	}

	public long popLong() {
		return buffer.getLong();
	}

	public byte[] popBytes() {
		return popRaw(buffer.getInt());
	}

	public byte[] popBytes16() {
		// Masking makes the 16-bit length unsigned: a stored short of -1 reads as 65535.
		return popRaw(buffer.getShort() & 0xFFFF);
	}

	private byte[] popRaw(int size) {
		// Checked before allocating, so a negative or oversized length from the wire throws
		// instead of allocating.
		if (size < 0 || size > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] bytes = new byte[size];
		buffer.get(bytes);
		return bytes;
	}

	public String popString(String charset) {
		return new String(popBytes16(), Charset.forName(charset));
	}

	/**
	 * Needs a no-argument constructor, which may be private; the new object reads from this same
	 * buffer, so its fields advance this position.
	 */
	public Marshallable popMarshallable(Class<? extends Marshallable> type) {
		try {
			Constructor<? extends Marshallable> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			Marshallable m = c.newInstance();
			m.buffer = buffer;
			m.readFields(buffer);
			return m;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <V> V popValue(Class<V> type) {
		if (type == Byte.class) {
			return (V) Byte.valueOf(popByte());
		} else if (type == Boolean.class) {
			return (V) Boolean.valueOf(popBool());
		} else if (type == Integer.class) {
			return (V) Integer.valueOf(popInt());
		} else if (type == Long.class) {
			return (V) Long.valueOf(popLong());
		} else if (type == String.class) {
			return (V) popString("UTF-8");
		} else if (type == byte[].class) {
			return (V) popBytes();
		}
		return (V) popMarshallable((Class<? extends Marshallable>) type);
	}

	public <K, V> Map<K, V> popMap(Class<K> keyClass, Class<V> valueClass) {
		int size = popInt();
		Map<K, V> map = new HashMap<>();
		for (int i = 0; i < size; i++) {
			// Keys go through popValue too, so String keys match what pushMap writes with
			// pushString; the HashMap keeps no entry order.
			K key = popValue(keyClass);
			map.put(key, popValue(valueClass));
		}
		return map;
	}

	public <V> ArrayList<V> popCollection(Class<V> elemClass) {
		int size = popInt();
		ArrayList<V> list = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			list.add(popValue(elemClass));
		}
		return list;
	}
}
