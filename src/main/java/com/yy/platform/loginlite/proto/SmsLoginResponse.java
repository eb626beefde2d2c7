package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class SmsLoginResponse extends LiteMessage {
    private int errcode;
    private String description = "";
    private UserInfo userInfo;
    private long serverTime;
    private int newUserFlag;
    private String extInfo = "";
    private String redirectHost = "";
    private int redirectPort;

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

    public int getNewUserFlag() {
        return newUserFlag;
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

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (errcode != 0) out.writeEnum(1, errcode);
        if (!description.isEmpty()) out.writeString(2, description);
        if (userInfo != null) out.writeByteArray(3, userInfo.toByteArray());
        if (serverTime != 0) out.writeInt64(4, serverTime);
        if (newUserFlag != 0) out.writeInt32(5, newUserFlag);
        if (!extInfo.isEmpty()) out.writeString(6, extInfo);
        if (!redirectHost.isEmpty()) out.writeString(7, redirectHost);
        if (redirectPort != 0) out.writeInt32(8, redirectPort);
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
            case 40:
                newUserFlag = in.readInt32();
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
            default:
                return false;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends LiteMessage.Builder<SmsLoginResponse> {
        Builder() {
            super(new SmsLoginResponse());
        }


        public Builder setErrcode(Errcode value) {
            message.errcode = value.getNumber();
            return this;
        }

        public Builder setDescription(String value) {
            message.description = value != null ? value : "";
            return this;
        }

        public Builder setUserInfo(UserInfo value) {
            message.userInfo = value;
            return this;
        }

        public Builder setServerTime(long value) {
            message.serverTime = value;
            return this;
        }

        public Builder setNewUserFlag(int value) {
            message.newUserFlag = value;
            return this;
        }

        public Builder setExtInfo(String value) {
            message.extInfo = value != null ? value : "";
            return this;
        }

        public Builder setRedirectHost(String value) {
            message.redirectHost = value != null ? value : "";
            return this;
        }

        public Builder setRedirectPort(int value) {
            message.redirectPort = value;
            return this;
        }
    }
}
