/*
 * Decodes a QR confirmation reply: LiteReply's code and description, plus a redirect host and port
 * in fields 7 and 8. Fields 3 to 6 are read by neither class, so mergeFrom skips them. Its builder
 * offers only decoding.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Reply to the confirmation of a QR login.
 */
public final class QrAuthConfirmResponse extends LiteReply {
    private String redirectHost = "";
    private int redirectPort;

    /**
     * Any code other than 0, 1, 2 or 11 comes back as UNRECOGNIZED.
     */
    public Errcode getErrcode() {
        return Errcode.forNumber(errcode);
    }

    public String getRedirectHost() {
        return redirectHost;
    }

    public int getRedirectPort() {
        return redirectPort;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        super.writeTo(out);
        if (!redirectHost.isEmpty()) out.writeString(7, redirectHost);
        // Port 0 is the default and is not written, so a decoded port of 0 means either that none
        // was sent or that it was 0.
        if (redirectPort != 0) out.writeInt32(8, redirectPort);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            case 58:
                redirectHost = in.readString();
                return true;
            case 64:
                redirectPort = in.readInt32();
                return true;
            default:
                return super.readField(in, tag);
        }
    }

    public static LiteMessage.Builder<QrAuthConfirmResponse> newBuilder() {
        return new LiteMessage.Builder<QrAuthConfirmResponse>(new QrAuthConfirmResponse());
    }
}
