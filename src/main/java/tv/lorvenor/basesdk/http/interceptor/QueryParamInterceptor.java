package tv.lorvenor.basesdk.http.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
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
            // Each value of a non-empty name, as decoded by HttpUrl, is re-encoded as UTF-8. For
            // example, a raw a%20b arrives here as "a b" and becomes "a+b".
            for (String s : querys) {
                if (!TextUtils.isEmpty(s)) {
                    List<String> values = r.url().queryParameterValues(s);
                    bulider.removeAllEncodedQueryParameters(s);
                    for (String value : values) {
                        if (value != null) {
                            value = URLEncoder.encode(value,"utf-8");
                        }
                        bulider.addEncodedQueryParameter(s, value);
                    }
                }

            }
        }
        // Rebuilds the request with the same method and body; only the URL changes.
        return chain.proceed(r.newBuilder().method(r.method(), r.body()).url(bulider.build()).build());
    }
}
