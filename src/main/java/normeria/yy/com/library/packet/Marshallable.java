package normeria.yy.com.library.packet;

/**
 * A session message: its uri and its body codec.
 */
public interface Marshallable {
    int getMessageId();

    void marshal(Pack os);

    void unmarshal(Unpack is);
}
