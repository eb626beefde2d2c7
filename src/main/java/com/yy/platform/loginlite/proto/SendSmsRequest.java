/*
 * Carries a phone number, an area code, an optional CommonParams block and a language as protobuf
 * fields 1 to 4. The builder fills the fields of one message. writeTo encodes only the fields that
 * differ from their defaults, in field order, and readField decodes one tag at a time back into
 * the same fields.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class SendSmsRequest extends LiteMessage {
    /**
     * The strings are kept non-null because the setters map null to "", and writeTo calls isEmpty
     * on them without a null check.
     */
    private String phoneNo = "";
    private String areaCode = "";
    private CommonParams common;
    private String lang = "";

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public CommonParams getCommon() {
        // When the block is unset, each call returns a new empty instance that is never stored, so
        // changes made to it do not reach the message.
        return common != null ? common : new CommonParams();
    }

    public String getLang() {
        return lang;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (!phoneNo.isEmpty()) out.writeString(1, phoneNo);
        if (!areaCode.isEmpty()) out.writeString(2, areaCode);
        if (common != null) out.writeByteArray(3, common.toByteArray());
        if (!lang.isEmpty()) out.writeString(4, lang);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            // A tag is the field number times 8 plus the wire type. Field 1, length-delimited
            // (type 2), gives 1 × 8 + 2 = 10, and field 4 gives 34.
            case 10:
                phoneNo = in.readString();
                return true;
            case 18:
                areaCode = in.readString();
                return true;
            case 26:
                // Each occurrence of field 3 starts from a fresh CommonParams, so only the bytes
                // of the last occurrence are kept.
                common = new CommonParams();
                common.mergeFrom(in.readByteArray());
                return true;
            case 34:
                lang = in.readString();
                return true;
            default:
                return false;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends LiteMessage.Builder<SendSmsRequest> {
        Builder() {
            super(new SendSmsRequest());
        }


        public Builder setPhoneNo(String value) {
            message.phoneNo = value != null ? value : "";
            return this;
        }

        public Builder setAreaCode(String value) {
            message.areaCode = value != null ? value : "";
            return this;
        }

        public Builder setCommon(CommonParams value) {
            message.common = value;
            return this;
        }

        public Builder setLang(String value) {
            message.lang = value != null ? value : "";
            return this;
        }
    }
}
