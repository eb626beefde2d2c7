package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Reply to a password login: the user, or a redirect.
 */
public final class PasswordLoginResponse extends LiteMessage {
    private int errcode;
    private String description = "";
    private UserInfo userInfo;
    private long serverTime;
    private String extInfo = "";
    private String redirectHost = "";
    private int redirectPort;
    private int redirectFlag;

    public Errcode getErrcode() {
        return Errcode.forNumber(errcode);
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

    public String getExtInfo() {
        return extInfo;
    }

    public String getRedirectHost() {
        return redirectHost;
    }

    public int getRedirectPort() {
        return redirectPort;
    }

    public int getRedirectFlag() {
        return redirectFlag;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (errcode != 0) out.writeEnum(1, errcode);
        if (!description.isEmpty()) out.writeString(2, description);
        if (userInfo != null) out.writeByteArray(3, userInfo.toByteArray());
        if (serverTime != 0) out.writeInt64(4, serverTime);
        if (!extInfo.isEmpty()) out.writeString(6, extInfo);
        if (!redirectHost.isEmpty()) out.writeString(7, redirectHost);
        if (redirectPort != 0) out.writeInt32(8, redirectPort);
        if (redirectFlag != 0) out.writeInt32(9, redirectFlag);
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
            case 50:
                extInfo = in.readString();
                return true;
            case 58:
                redirectHost = in.readString();
                return true;
            case 64:
                redirectPort = in.readInt32();
                return true;
            case 72:
                redirectFlag = in.readInt32();
                return true;
            default:
                return false;
        }
    }

    public static LiteMessage.Builder<PasswordLoginResponse> newBuilder() {
        return new LiteMessage.Builder<PasswordLoginResponse>(new PasswordLoginResponse());
    }
}
