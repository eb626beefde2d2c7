package tv.lorvenor.webview.util;

import com.google.gson.e;
import com.google.gson.f;
import com.google.gson.k;
import com.google.gson.o;
import com.google.gson.p;
import com.google.gson.q;

import java.lang.reflect.Type;

import tv.athena.klog.api.KLog;

public class JsonUtils {

    public static e gson = new f().a().b();

    /**
     * Any Throwable from serialization is logged, and the result is then "{}".
     */
    public static String toJson(Object obj) {
    	try {
            return gson.a(obj);
        } catch(Throwable throwable) {
    		KLog.error("JsonParser", "jdoe", throwable, new Object[0]);
    	}
        return "{}";
    }

    private static class NumberSerializer implements q<Number>{
        @Override
        public k a(Number number, Type type, p serializationContext) {
            return new o(number);
        }
    }
}
