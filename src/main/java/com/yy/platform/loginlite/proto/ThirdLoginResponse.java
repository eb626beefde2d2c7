/*
 * Carries a third login reply as three strings: code (field 1), description (field 2) and data
 * (field 3). Unlike the other replies here, it extends LiteMessage directly. As a result, the code
 * is a free string with no typed error lookup, and readField returns false for every tag besides
 * 10, 18 and 26.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class ThirdLoginResponse extends LiteMessage {
    /**
     * These strings are non-null throughout because the setters store "" for null. writeTo writes
     * only a non-empty string, so an empty code reads back the same as an absent one.
     */
    private String code = "";
    private String description = "";
    private String data = "";

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getData() {
        return data;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (!code.isEmpty()) out.writeString(1, code);
        if (!description.isEmpty()) out.writeString(2, description);
        if (!data.isEmpty()) out.writeString(3, data);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            // Field n sent length-delimited has the tag n × 8 + 2, which gives 10, 18 and 26.
            case 10:
                code = in.readString();
                return true;
            case 18:
                description = in.readString();
                return true;
            case 26:
                data = in.readString();
                return true;
            default:
                return false;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends LiteMessage.Builder<ThirdLoginResponse> {
        Builder() {
            super(new ThirdLoginResponse());
        }


        public Builder setCode(String value) {
            message.code = value != null ? value : "";
            return this;
        }

        public Builder setDescription(String value) {
            message.description = value != null ? value : "";
            return this;
        }

        public Builder setData(String value) {
            message.data = value != null ? value : "";
            return this;
        }
    }
}
