package normeria.yy.com.library.packet;

/**
 * Reads a packet framed by PacketEncoder.
 */
public class PacketDecoder {
    private final byte[] data;
    private Unpack unpack;
    private Uint32 uri;

    public PacketDecoder(byte[] data) {
        this.data = data;
    }

    public void readHeader() {
        unpack = new Unpack(data, 0);
        unpack.popUint32();
        uri = unpack.popUint32();
        unpack.popUint16();
    }

    public Uint32 readUri() {
        if (uri == null) {
            readHeader();
        }
        return uri;
    }

    /**
     * Reads the header again from the start, then the body into message.
     */
    public void decode(Marshallable message) {
        readHeader();
        message.unmarshal(unpack);
    }
}
