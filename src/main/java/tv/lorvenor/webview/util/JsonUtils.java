/*
 * Serializes objects to JSON text through one shared Gson instance built with HTML escaping
 * disabled, so characters such as < and & are written literally.
 */
package tv.lorvenor.webview.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import tv.athena.klog.api.KLog;

public class JsonUtils {

    public static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJson(Object obj) {
    	try {
            return gson.toJson(obj);
        } catch(Throwable throwable) {
    		KLog.error("JsonParser", "jdoe", throwable, new Object[0]);
    	}
        // Reached only when serialization throws: the error is logged and the empty object text {}
        // is returned in its place.
        return "{}";
    }

    /**
     * Wraps any Number unchanged in a JsonPrimitive.
     */
    private static class NumberSerializer implements JsonSerializer<Number>{
        @Override
        public JsonElement serialize(Number number, Type type, JsonSerializationContext serializationContext) {
            return new JsonPrimitive(number);
        }
    }

    static final class RawTypeToken extends com.google.gson.reflect.TypeToken {
    }

    static final class RawTypeTokenCopy extends com.google.gson.reflect.TypeToken {
    }
}
