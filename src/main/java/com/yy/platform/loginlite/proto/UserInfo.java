/*
 * Represents a user as a 64-bit uid (field 1) and the credit and account strings (fields 2 and 3).
 * UserReply embeds it as its field 3 and rebuilds it from bytes with mergeFrom. writeTo leaves out
 * a zero uid and empty strings, and readField fills the matching field for tags 8, 18 and 26.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class UserInfo extends LiteMessage {
    /**
     * A uid of 0 is not written, so it cannot be told apart from an absent uid. A negative uid
     * takes ten varint bytes.
     */
    private long uid;
    private String credit = "";
    private String account = "";

    public long getUid() {
        return uid;
    }

    public String getCredit() {
        return credit;
    }

    public String getAccount() {
        return account;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (uid != 0) out.writeInt64(1, uid);
        if (!credit.isEmpty()) out.writeString(2, credit);
        if (!account.isEmpty()) out.writeString(3, account);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            // Tag 8 is field 1 as a varint (1 × 8 + 0), and 18 and 26 are fields 2 and 3 sent
            // length-delimited.
            case 8:
                uid = in.readInt64();
                return true;
            case 18:
                credit = in.readString();
                return true;
            case 26:
                account = in.readString();
                return true;
            default:
                return false;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends LiteMessage.Builder<UserInfo> {
        Builder() {
            super(new UserInfo());
        }


        public Builder setUid(long value) {
            message.uid = value;
            return this;
        }

        public Builder setCredit(String value) {
            message.credit = value != null ? value : "";
            return this;
        }

        public Builder setAccount(String value) {
            message.account = value != null ? value : "";
            return this;
        }
    }
}
