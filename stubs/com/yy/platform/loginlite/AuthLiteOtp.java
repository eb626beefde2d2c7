package com.yy.platform.loginlite;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the one-time password of the native login library (libyyauthlite.so, GetOtp),
 * which is not available. The password is "seq:hex(HMAC-SHA256(credit, appId:uid:seq:text))":
 * whoever issued the credit (the server stand-in) checks it with {@link #verify}.
 */
public final class AuthLiteOtp {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private AuthLiteOtp() {
    }

    static byte[] getOtp(long seq, long uid, byte[] credit, byte[] appId, byte[] text) {
        return (seq + ":" + mac(credit, new String(appId, UTF8) + ":" + uid + ":" + seq + ":" + new String(text, UTF8)))
                .getBytes(UTF8);
    }

    /**
     * Whether otp was made by uid holding credit, for appId and text.
     */
    public static boolean verify(byte[] otp, long uid, String credit, String appId, String text) {
        String s = otp == null ? "" : new String(otp, UTF8);
        int colon = s.indexOf(':');
        if (colon <= 0 || credit == null || credit.isEmpty()) {
            return false;
        }
        String expected = mac(credit.getBytes(UTF8), appId + ":" + uid + ":" + s.substring(0, colon) + ":" + text);
        return MessageDigest.isEqual(expected.getBytes(UTF8), s.substring(colon + 1).getBytes(UTF8));
    }

    private static String mac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(UTF8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
