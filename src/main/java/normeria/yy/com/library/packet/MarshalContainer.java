/*
 * Static helpers that append to a caller's Pack, writing elements in the iteration order of the
 * given map or collection; UnmarshalContainer reads them back by the leading count.
 */
package normeria.yy.com.library.packet;

import java.util.Collection;
import java.util.Map;

/**
 * Writes containers: a 32-bit count, then the items (map entries as key, value).
 */
public class MarshalContainer {

    /**
     * An empty map writes just the four-byte count 0; a null value goes out as an empty string
     * through Pack.push(String).
     */
    public static void marshalMapUint32String(Pack pack, Map<Uint32, String> map) {
        pack.push(new Uint32(map.size()));
        for (Map.Entry<Uint32, String> e : map.entrySet()) {
            pack.push(e.getKey());
            pack.push(e.getValue());
        }
    }

    public static void marshalColUint32(Pack pack, Collection<Uint32> items) {
        pack.push(new Uint32(items.size()));
        for (Uint32 item : items) {
            pack.push(item);
        }
    }

    public static void marshalColString(Pack pack, Collection<String> items) {
        pack.push(new Uint32(items.size()));
        for (String item : items) {
            pack.push(item);
        }
    }
}
