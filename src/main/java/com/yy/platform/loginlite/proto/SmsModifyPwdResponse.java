package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Reply to a password change by SMS code; the caller judges the code.
 */
public final class SmsModifyPwdResponse extends LiteMessage {
    private int errcode;
    private String description = "";
    private int code;

    public Errcode getErrcode() {
        return Errcode.forNumber(errcode);
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (errcode != 0) out.writeEnum(1, errcode);
        if (!description.isEmpty()) out.writeString(2, description);
        if (code != 0) out.writeInt32(3, code);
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
            case 24:
                code = in.readInt32();
                return true;
            default:
                return false;
        }
    }

    public static LiteMessage.Builder<SmsModifyPwdResponse> newBuilder() {
        return new LiteMessage.Builder<SmsModifyPwdResponse>(new SmsModifyPwdResponse());
    }
}
