// Stand-in for the HTTP helpers of the YY push SDK (com.push.duowan.mobile.httpservice, not served
// by any registry): the connect and read timeouts and reading a response body.
package com.push.duowan.mobile.httpservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class i {
    /** Connect timeout, ms. */
    public static int a = 10000;
    /** Read timeout, ms. */
    public static int b = 10000;

    /** The body as UTF-8 text. */
    public static String a(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
