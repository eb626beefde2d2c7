// Stand-in for the HTTP client factory of the YY push SDK (com.push.duowan.mobile.httpservice, not
// served by any registry). It hands on to Apache HttpClient. Requests go only to the push server
// set with setPushServer (this machine); with none set, execution fails and no host named in the
// request is contacted.
package com.push.duowan.mobile.httpservice;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class d {
    private static volatile String pushServer;

    /** The push server's base URL on this machine, e.g. "http://127.0.0.1:8080"; null turns sending off. */
    public static void setPushServer(String baseUrl) {
        pushServer = baseUrl;
    }

    public static b a(HttpParams params) {
        return new b(params);
    }

    public static class b extends DefaultHttpClient {
        b(HttpParams params) {
            super(params);
        }

        /** Executes the request against the push server, keeping its path and query. */
        public HttpResponse a(HttpUriRequest request) throws IOException {
            String base = pushServer;
            if (base == null) {
                throw new IOException("no push server set");
            }
            URI uri = request.getURI();
            String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
            ((HttpRequestBase) request).setURI(URI.create(base + uri.getRawPath() + query));
            return execute(request);
        }
    }
}
