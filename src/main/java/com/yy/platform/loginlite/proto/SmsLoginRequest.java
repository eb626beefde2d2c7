/*
 * Encodes an SMS login as a phone number (field 1), a captcha (field 2) and an optional
 * CommonParams block (field 3). The builder fills one message, writeTo skips empty strings and an
 * unset block, and readField restores each field from its tag.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class SmsLoginRequest extends LiteMessage {
    /**
     * These strings are never null: the setters turn null into "", and writeTo relies on that when
     * it calls isEmpty.
     */
    private String phoneNo = "";
    private String captcha = "";
    private CommonParams common;

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getCaptcha() {
        return captcha;
    }

    public CommonParams getCommon() {
        // An unset block reads as a fresh CommonParams each time, and it is not stored.
        return common != null ? common : new CommonParams();
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (!phoneNo.isEmpty()) out.writeString(1, phoneNo);
        if (!captcha.isEmpty()) out.writeString(2, captcha);
        if (common != null) out.writeByteArray(3, common.toByteArray());
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            // Tags 10 and 18 are fields 1 and 2 with wire type 2 (length-delimited): 1 × 8 + 2 =
            // 10.
            case 10:
                phoneNo = in.readString();
                return true;
            case 18:
                captcha = in.readString();
                return true;
            case 26:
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

    public static final class Builder extends LiteMessage.Builder<SmsLoginRequest> {
        Builder() {
            super(new SmsLoginRequest());
        }


        public Builder setPhoneNo(String value) {
            message.phoneNo = value != null ? value : "";
            return this;
        }

        public Builder setCaptcha(String value) {
            message.captcha = value != null ? value : "";
            return this;
        }

        public Builder setCommon(CommonParams value) {
            // Passing null clears field 3, because writeTo then leaves it out.
            message.common = value;
            return this;
        }
    }
}
