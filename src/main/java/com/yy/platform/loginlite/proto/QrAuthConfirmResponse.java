package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Reply to the confirmation of a QR login.
 */
public final class QrAuthConfirmResponse extends LiteMessage {
    private int errcode;
    private String description = "";
    private String redirectHost = "";
    private int redirectPort;

    public Errcode getErrcode() {
        return Errcode.forNumber(errcode);
    }

    public String getDescription() {
        return description;
    }

    public String getRedirectHost() {
        return redirectHost;
    }

    public int getRedirectPort() {
        return redirectPort;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        if (errcode != 0) out.writeEnum(1, errcode);
        if (!description.isEmpty()) out.writeString(2, description);
        if (!redirectHost.isEmpty()) out.writeString(7, redirectHost);
        if (redirectPort != 0) out.writeInt32(8, redirectPort);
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
            case 58:
                redirectHost = in.readString();
                return true;
            case 64:
                redirectPort = in.readInt32();
                return true;
            default:
                return false;
        }
    }

    public static LiteMessage.Builder<QrAuthConfirmResponse> newBuilder() {
        return new LiteMessage.Builder<QrAuthConfirmResponse>(new QrAuthConfirmResponse());
    }
}
