/*
 * Accumulates pushed values in a growable little-endian ByteBuffer; each push first reserves space
 * through room, and toByteArray copies out only the bytes written so far.
 */
package normeria.yy.com.library.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Little-endian writer; a string is a 16-bit length and its UTF-8 bytes.
 */
public class Pack {
    private ByteBuffer buffer = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);

    private ByteBuffer room(int more) {
        if (buffer.remaining() < more) {
            // Doubles the capacity, or grows to exactly what is needed when one push exceeds that:
            // capacity 128, position 120 and a 300-byte string needing 302 bytes give max(256,
            // 422) = 422.
            ByteBuffer grown = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + more))
                    .order(ByteOrder.LITTLE_ENDIAN);
            // Copies just the written prefix, which leaves the new position where the old one was
            // so later puts continue from there.
            grown.put(buffer.array(), 0, buffer.position());
            buffer = grown;
        }
        return buffer;
    }

    public Pack push(Uint8 v) {
        room(1).put((byte) v.intValue());
        return this;
    }

    public Pack push(Uint16 v) {
        room(2).putShort((short) v.intValue());
        return this;
    }

    public Pack push(Uint32 v) {
        room(4).putInt(v.intValue());
        return this;
    }

    public Pack push(Uint64 v) {
        room(8).putLong(v.longValue());
        return this;
    }

    public Pack push(boolean v) {
        room(1).put((byte) (v ? 1 : 0));
        return this;
    }

    public Pack push(String v) {
        // null is written as an empty string, the two bytes 00 00; the prefix counts UTF-8 bytes,
        // so "é" gets prefix 2.
        byte[] bytes = (v == null ? "" : v).getBytes(Charset.forName("UTF-8"));
        room(2 + bytes.length).putShort((short) bytes.length).put(bytes);
        return this;
    }

    public int size() {
        return buffer.position();
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer.array(), buffer.position());
    }
}
