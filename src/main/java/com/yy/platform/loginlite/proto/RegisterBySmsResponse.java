package com.yy.platform.loginlite.proto;

/**
 * Reply to a registration by SMS code: the new user and the server time in seconds.
 */
public final class RegisterBySmsResponse extends UserReply {
    public ClientRegisterErr getErrcode() {
        return ClientRegisterErr.forNumber(errcode);
    }

    public static LiteMessage.Builder<RegisterBySmsResponse> newBuilder() {
        return new LiteMessage.Builder<RegisterBySmsResponse>(new RegisterBySmsResponse());
    }
}
