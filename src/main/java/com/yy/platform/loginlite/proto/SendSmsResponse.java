package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class SendSmsResponse extends LiteMessage {
    private int errcode;
    private String description = "";

    public Errcode getErrcode() {
        return Errcode.forNumber(errcode);
    }

    public String getDescription() {
        return description;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (errcode != 0) out.writeEnum(1, errcode);
        if (!description.isEmpty()) out.writeString(2, description);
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
            default:
                return false;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends LiteMessage.Builder<SendSmsResponse> {
        Builder() {
            super(new SendSmsResponse());
        }


        public Builder setErrcode(Errcode value) {
            message.errcode = value.getNumber();
            return this;
        }

        public Builder setDescription(String value) {
            message.description = value != null ? value : "";
            return this;
        }
    }
}
