package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Reply to a registration by SMS code: the new user and the server time in seconds.
 */
public final class RegisterBySmsResponse extends LiteMessage {
    private int errcode;
    private String description = "";
    private UserInfo userInfo;
    private long serverTime;

    public ClientRegisterErr getErrcode() {
        return ClientRegisterErr.forNumber(errcode);
    }

    public String getDescription() {
        return description;
    }

    public UserInfo getUserInfo() {
        return userInfo != null ? userInfo : new UserInfo();
    }

    public long getServerTime() {
        return serverTime;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (errcode != 0) out.writeEnum(1, errcode);
        if (!description.isEmpty()) out.writeString(2, description);
        if (userInfo != null) out.writeByteArray(3, userInfo.toByteArray());
        if (serverTime != 0) out.writeInt64(4, serverTime);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            case 8:
                errcode = in.readEnum();
                return true;
            case 18:
                description = in.readString();
                return true;
            case 26:
                userInfo = new UserInfo();
                userInfo.mergeFrom(in.readByteArray());
                return true;
            case 32:
                serverTime = in.readInt64();
                return true;
            default:
                return false;
        }
    }

    public static LiteMessage.Builder<RegisterBySmsResponse> newBuilder() {
        return new LiteMessage.Builder<RegisterBySmsResponse>(new RegisterBySmsResponse());
    }
}
