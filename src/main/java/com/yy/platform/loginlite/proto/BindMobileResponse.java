package com.yy.platform.loginlite.proto;

/**
 * Reply to binding a phone number to an account.
 */
public final class BindMobileResponse extends LiteReply {
    public ClientRegisterErr getErrcode() {
        return ClientRegisterErr.forNumber(errcode);
    }

    public static LiteMessage.Builder<BindMobileResponse> newBuilder() {
        return new LiteMessage.Builder<BindMobileResponse>(new BindMobileResponse());
    }
}
