package tv.lorvenor.basesdk.http.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 对查询参数先解码再重新编码
 */
public class QueryParamInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request r = chain.request();
        HttpUrl.Builder bulider = r.url().newBuilder().scheme(r.url().scheme()).host(r.url().host());
        Set<String> querys = r.url().queryParameterNames();
        //加点Encode
        if (!querys.isEmpty()) {
            // Each non-empty name's value is decoded and then re-encoded as UTF-8. For example, a
            // raw a%20b arrives here as "a b" and becomes "a+b".
            for (String s : querys) {
                if (!TextUtils.isEmpty(s)) {
                    String value = r.url().queryParameter(s);
                    value = URLDecoder.decode(value, "utf-8");
                    value = URLEncoder.encode(value,"utf-8");
                    bulider.setEncodedQueryParameter(s, value);
                }

            }
        }
        // Rebuilds the request with the same method and body; only the URL changes.
        return chain.proceed(r.newBuilder().method(r.method(), r.body()).url(bulider.build()).build());
    }
}
