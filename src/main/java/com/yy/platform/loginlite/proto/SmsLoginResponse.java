/*
 * Extends the user reply with a new-user flag, extra info, and a redirect host and port as fields
 * 5 to 8. writeTo writes the parent's fields first and then these four. readField handles tags 40,
 * 50, 58 and 64 itself and hands every other tag to UserReply, which in turn passes the tags it
 * does not own to LiteReply.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class SmsLoginResponse extends UserReply {
    private int newUserFlag;
    /**
     * extInfo, redirectHost and redirectPort have no builder setters, and inside this class only
     * readField assigns them.
     */
    private String extInfo = "";
    private String redirectHost = "";
    private int redirectPort;

    public Errcode getErrcode() {
        return Errcode.forNumber(errcode);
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
        super.writeTo(out);
        if (newUserFlag != 0) out.writeInt32(5, newUserFlag);
        if (!extInfo.isEmpty()) out.writeString(6, extInfo);
        if (!redirectHost.isEmpty()) out.writeString(7, redirectHost);
        if (redirectPort != 0) out.writeInt32(8, redirectPort);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            // Varint fields use wire type 0, so field 5 becomes 5 × 8 = 40 and field 8 becomes 64.
            // The string fields 6 and 7 add type 2, giving 50 and 58.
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
                return super.readField(in, tag);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends LiteReply.ReplyBuilder<SmsLoginResponse, Builder> {
        Builder() {
            super(new SmsLoginResponse());
        }

        /**
         * These setters write straight into UserReply's package-private fields, so a null user
         * info simply leaves field 3 out.
         */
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
    }
}
