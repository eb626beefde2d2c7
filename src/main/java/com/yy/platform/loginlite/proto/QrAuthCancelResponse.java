package com.yy.platform.loginlite.proto;

/**
 * Reply to the cancelling of a QR login.
 */
public final class QrAuthCancelResponse extends LiteReply {
    public Errcode getErrcode() {
        return Errcode.forNumber(errcode);
    }

    public static LiteMessage.Builder<QrAuthCancelResponse> newBuilder() {
        return new LiteMessage.Builder<QrAuthCancelResponse>(new QrAuthCancelResponse());
    }
}
