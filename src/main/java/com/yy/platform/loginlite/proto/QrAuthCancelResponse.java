package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Reply to the cancelling of a QR login.
 */
public final class QrAuthCancelResponse extends LiteMessage {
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

    public static LiteMessage.Builder<QrAuthCancelResponse> newBuilder() {
        return new LiteMessage.Builder<QrAuthCancelResponse>(new QrAuthCancelResponse());
    }
}
