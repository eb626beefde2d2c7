/*
 * The reply to an SMS send request adds only a typed view of the inherited error number and a
 * self-typed builder.
 */
package com.yy.platform.loginlite.proto;

public final class SendSmsResponse extends LiteReply {
    public Errcode getErrcode() {
        return Errcode.forNumber(errcode);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends LiteReply.ReplyBuilder<SendSmsResponse, Builder> {
        Builder() {
            super(new SendSmsResponse());
        }
    }
}
