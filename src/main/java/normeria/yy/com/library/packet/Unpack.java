/*
 * Reads fixed-width values and length-prefixed strings in sequence from a byte array, starting at
 * an offset, with each pop advancing one shared position.
 */
package normeria.yy.com.library.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Little-endian reader, the counterpart of Pack.
 */
public class Unpack {
    private final ByteBuffer buffer;

    public Unpack(byte[] data, int offset) {
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(offset);
    }

    public Uint8 popUint8() {
        return new Uint8(buffer.get());
    }

    public Uint16 popUint16() {
        // getShort gives a signed short; the Uint16 constructor masks it, so bytes FF FF read as
        // 65535.
        return new Uint16(buffer.getShort());
    }

    public Uint32 popUint32() {
        return new Uint32(buffer.getInt());
    }

    public Uint64 popUint64() {
        return new Uint64(buffer.getLong());
    }

    public boolean popBoolean() {
        return buffer.get() != 0;
    }

    public String popString() {
        // Too few remaining bytes for the length throws BufferUnderflowException.
        byte[] bytes = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(bytes);
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
