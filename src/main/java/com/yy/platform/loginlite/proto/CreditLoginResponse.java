/*
 * Extends UserReply with an extra-info string, a redirect host and a redirect port, encoded as
 * fields 5, 6 and 7. readField handles those three tags and hands every other tag to the parent
 * reader, so inherited fields decode as well. Its Builder can also set the error code,
 * description, userInfo and serverTime.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class CreditLoginResponse extends UserReply {
    private String extInfo = "";
    private String redirectHost = "";
    private int redirectPort;

    public Errcode getErrcode() {
        return Errcode.forNumber(errcode);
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
        // Parent fields are written first, then fields 5 to 7, each only when it is not at its
        // default.
        super.writeTo(out);
        if (!extInfo.isEmpty()) out.writeString(5, extInfo);
        if (!redirectHost.isEmpty()) out.writeString(6, redirectHost);
        if (redirectPort != 0) out.writeInt32(7, redirectPort);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            case 42:
                extInfo = in.readString();
                return true;
            case 50:
                redirectHost = in.readString();
                return true;
            // Tag 56 is field 7 as a varint, unlike the length-delimited tags 42 and 50.
            case 56:
                redirectPort = in.readInt32();
                return true;
            default:
                return super.readField(in, tag);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Passing Builder as the second type argument makes the inherited setErrcode and
     * setDescription return this Builder, so they chain with setUserInfo.
     */
    public static final class Builder extends LiteReply.ReplyBuilder<CreditLoginResponse, Builder> {
        Builder() {
            super(new CreditLoginResponse());
        }

        public Builder setUserInfo(UserInfo value) {
            message.userInfo = value;
            return this;
        }

        public Builder setServerTime(long value) {
            message.serverTime = value;
            return this;
        }
    }
}
