/*
 * Adds an integer code as field 3 on top of LiteReply's reply fields. The code is written after
 * the parent's fields, and reading falls back to the parent for any other tag.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Reply to a password change by SMS code; the caller judges the code.
 */
public final class SmsModifyPwdResponse extends LiteReply {
    private int code;

    public Errcode getErrcode() {
        return Errcode.forNumber(errcode);
    }

    public int getCode() {
        return code;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        super.writeTo(out);
        if (code != 0) out.writeInt32(3, code);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            // Field 3 as a varint gives 3 × 8 + 0 = 24. A code of 0 is not written, so it reads
            // back as 0 either way.
            case 24:
                code = in.readInt32();
                return true;
            default:
                return super.readField(in, tag);
        }
    }

    public static LiteMessage.Builder<SmsModifyPwdResponse> newBuilder() {
        return new LiteMessage.Builder<SmsModifyPwdResponse>(new SmsModifyPwdResponse());
    }
}
