/*
 * Carries a uid string, a credit string and an embedded CommonParams as protobuf fields 1, 2 and
 * 3. It is filled through Builder and serialized with toByteArray, and readField lets mergeFrom
 * decode the same layout.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class CreditLoginRequest extends LiteMessage {
    private String uid = "";
    private String credit = "";
    private CommonParams common;

    public String getUid() {
        return uid;
    }

    public String getCredit() {
        return credit;
    }

    public CommonParams getCommon() {
        // When no common part was set, each call returns a new empty CommonParams that is not
        // stored, so changes made to it are lost.
        return common != null ? common : new CommonParams();
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (!uid.isEmpty()) out.writeString(1, uid);
        if (!credit.isEmpty()) out.writeString(2, credit);
        // The nested message is written as a length-delimited byte field; a CommonParams that is
        // not null but empty is still written, with length 0.
        if (common != null) out.writeByteArray(3, common.toByteArray());
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            case 10:
                uid = in.readString();
                return true;
            case 18:
                credit = in.readString();
                return true;
            case 26:
                // Each field 3 that is read replaces any earlier CommonParams instead of merging
                // into it.
                common = new CommonParams();
                common.mergeFrom(in.readByteArray());
                return true;
            default:
                return false;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends LiteMessage.Builder<CreditLoginRequest> {
        Builder() {
            super(new CreditLoginRequest());
        }


        public Builder setUid(String value) {
            message.uid = value != null ? value : "";
            return this;
        }

        public Builder setCredit(String value) {
            message.credit = value != null ? value : "";
            return this;
        }

        public Builder setCommon(CommonParams value) {
            // Null is kept as it is, and writeTo then leaves out field 3.
            message.common = value;
            return this;
        }
    }
}
