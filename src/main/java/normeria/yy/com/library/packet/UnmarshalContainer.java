/*
 * Static readers that pop a Uint32 count from an Unpack and then that many elements, adding them
 * to a collection or map the caller supplies. The map variants share readMap, which takes one
 * reader for keys and one for values; Marshallable values are built by reflection and fill
 * themselves through unmarshal.
 */
package normeria.yy.com.library.packet;

import java.util.Collection;
import java.util.Map;

/**
 * Reads what MarshalContainer writes, adding to the given container.
 */
public class UnmarshalContainer {

    public static void unmarshalColUint64(Unpack is, Collection<Uint64> items) {
        // A count of 0 reads nothing more and leaves the container as it was; existing contents
        // are never cleared.
        for (int n = is.popUint32().intValue(); n > 0; n--) {
            items.add(is.popUint64());
        }
    }

    public static void unmarshalColString(Unpack is, Collection<String> items) {
        for (int n = is.popUint32().intValue(); n > 0; n--) {
            items.add(is.popString());
        }
    }

    public static void unmarshalMapUint32String(Unpack is, Map<Uint32, String> map) {
        readMap(is, map, Unpack::popUint32, Unpack::popString);
    }

    public static void unmarshalMapUint32Uint32(Unpack is, Map<Uint32, Uint32> map) {
        readMap(is, map, Unpack::popUint32, Unpack::popUint32);
    }

    public static void unmarshalMapUint8Uint32(Unpack is, Map<Uint8, Uint32> map) {
        readMap(is, map, Unpack::popUint8, Unpack::popUint32);
    }

    public static void unmarshalMapUint8String(Unpack is, Map<Uint8, String> map) {
        readMap(is, map, Unpack::popUint8, Unpack::popString);
    }

    public static void unmarshalMapUint16String(Unpack is, Map<Uint16, String> map) {
        readMap(is, map, Unpack::popUint16, Unpack::popString);
    }

    public static void unmarshalMapStringUint32(Unpack is, Map<String, Uint32> map) {
        readMap(is, map, Unpack::popString, Unpack::popUint32);
    }

    public static <T extends Marshallable> void unmarshalMapUint64Marshallable(Unpack is, Map<Uint64, T> map, Class<T> type) {
        readMap(is, map, Unpack::popUint64, in -> read(in, type));
    }

    public static <T extends Marshallable> void unmarshalMapUint32Marshallable(Unpack is, Map<Uint32, T> map, Class<T> type) {
        readMap(is, map, Unpack::popUint32, in -> read(in, type));
    }

    private interface Reader<T> {
        T read(Unpack is);
    }

    /**
     * The key is read before its value because both consume one stream in order; a repeated key
     * keeps the last value, which leaves the map with fewer entries than the count.
     */
    private static <K, V> void readMap(Unpack is, Map<K, V> map, Reader<K> key, Reader<V> value) {
        for (int n = is.popUint32().intValue(); n > 0; n--) {
            K k = key.read(is);
            map.put(k, value.read(is));
        }
    }

    /**
     * type needs a no-argument constructor; any reflective failure, including a throwing
     * constructor, becomes IllegalArgumentException, and entries added before it stay in the map.
     */
    private static <T extends Marshallable> T read(Unpack is, Class<T> type) {
        try {
            T item = type.getDeclaredConstructor().newInstance();
            item.unmarshal(is);
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
