package normeria.yy.com.library.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Frames a message: 32-bit length of the whole packet, 32-bit uri (the message id), 16-bit
 * result code 200, then the body.
 */
public class PacketEncoder {
    public static final int HEADER_SIZE = 10;

    private final Marshallable message;
    private byte[] bytes;

    public PacketEncoder(Marshallable message) {
        this.message = message;
    }

    public void encode() {
        Pack body = new Pack();
        message.marshal(body);
        byte[] b = body.toByteArray();
        bytes = ByteBuffer.allocate(HEADER_SIZE + b.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(HEADER_SIZE + b.length).putInt(message.getMessageId()).putShort((short) 200)
                .put(b).array();
    }

    public byte[] getBytes() {
        return bytes;
    }
}
