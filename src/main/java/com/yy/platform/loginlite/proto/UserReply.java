/*
 * Base for replies that add a user and the server time to LiteReply. Its fields are
 * package-private, so builders in this package, such as SmsLoginResponse.Builder, set them
 * directly. writeTo appends fields 3 and 4 after the parent's fields, and readField claims tags 26
 * and 32 before deferring to LiteReply.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * A login reply that carries the user (field 3) and the server time in seconds (field 4).
 */
public abstract class UserReply extends LiteReply {
    UserInfo userInfo;
    long serverTime;

    public UserInfo getUserInfo() {
        // An unset user reads as a new, empty UserInfo that is not stored back.
        return userInfo != null ? userInfo : new UserInfo();
    }

    public long getServerTime() {
        return serverTime;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        super.writeTo(out);
        if (userInfo != null) out.writeByteArray(3, userInfo.toByteArray());
        if (serverTime != 0) out.writeInt64(4, serverTime);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            case 26:
                userInfo = new UserInfo();
                userInfo.mergeFrom(in.readByteArray());
                return true;
            case 32:
                serverTime = in.readInt64();
                return true;
            default:
                return super.readField(in, tag);
        }
    }
}
