/*
 * Holds the inputs of a third login request as eleven protobuf fields numbered 1 to 11: two
 * integers (version and resetTpId) and nine strings. The builder sets them on one message, and
 * writeTo emits each field that differs from its default, in ascending field order. readField maps
 * each incoming tag back to its field and returns false, without reading a value, for any tag it
 * does not own.
 */
package com.yy.platform.loginlite.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class ThirdLoginRequest extends LiteMessage {
    /**
     * Integers default to 0 and strings to "". These defaults are exactly what writeTo leaves out
     * and what a reader gets for an absent field.
     */
    private int version;
    /**
     * All nine strings stay non-null because every string setter maps null to "", and writeTo
     * calls isEmpty on each of them.
     */
    private String appId = "";
    private String tpId = "";
    private String tpToken = "";
    private int resetTpId;
    private String serialNum = "";
    private String identifierInfo = "";
    private String deviceId = "";
    private String appVersion = "";
    private String sendSmsLang = "";
    private String terminalInfo = "";

    public int getVersion() {
        return version;
    }

    public String getAppId() {
        return appId;
    }

    public String getTpId() {
        return tpId;
    }

    public String getTpToken() {
        return tpToken;
    }

    public int getResetTpId() {
        return resetTpId;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getIdentifierInfo() {
        return identifierInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSendSmsLang() {
        return sendSmsLang;
    }

    public String getTerminalInfo() {
        return terminalInfo;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        // The writes follow the field numbers, starting with 1, though readField matches by tag
        // and does not depend on that order.
        if (version != 0) out.writeInt32(1, version);
        if (!appId.isEmpty()) out.writeString(2, appId);
        if (!tpId.isEmpty()) out.writeString(3, tpId);
        if (!tpToken.isEmpty()) out.writeString(4, tpToken);
        // resetTpId may be any int. A negative value still goes out as a varint, which takes ten
        // bytes for an int32.
        if (resetTpId != 0) out.writeInt32(5, resetTpId);
        if (!serialNum.isEmpty()) out.writeString(6, serialNum);
        if (!identifierInfo.isEmpty()) out.writeString(7, identifierInfo);
        if (!deviceId.isEmpty()) out.writeString(8, deviceId);
        if (!appVersion.isEmpty()) out.writeString(9, appVersion);
        if (!sendSmsLang.isEmpty()) out.writeString(10, sendSmsLang);
        if (!terminalInfo.isEmpty()) out.writeString(11, terminalInfo);
    }

    @Override
    boolean readField(CodedInputStream in, int tag) throws IOException {
        switch (tag) {
            // Each case is the field number × 8 plus the wire type. version (field 1, varint) is 8
            // and resetTpId (field 5, varint) is 40. String fields add 2, so appId is 2 × 8 + 2 =
            // 18 and terminalInfo is 11 × 8 + 2 = 90.
            case 8:
                version = in.readInt32();
                return true;
            case 18:
                appId = in.readString();
                return true;
            case 26:
                tpId = in.readString();
                return true;
            case 34:
                tpToken = in.readString();
                return true;
            case 40:
                resetTpId = in.readInt32();
                return true;
            case 50:
                serialNum = in.readString();
                return true;
            case 58:
                identifierInfo = in.readString();
                return true;
            case 66:
                deviceId = in.readString();
                return true;
            case 74:
                appVersion = in.readString();
                return true;
            case 82:
                sendSmsLang = in.readString();
                return true;
            case 90:
                terminalInfo = in.readString();
                return true;
            // A false return hands the tag back unread. Field numbers above 11 land here, and so
            // does a known field sent with another wire type, because its tag differs: for
            // example, version sent length-delimited arrives as tag 10.
            default:
                return false;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends LiteMessage.Builder<ThirdLoginRequest> {
        Builder() {
            super(new ThirdLoginRequest());
        }


        /**
         * There is no range check: 0 is accepted and then dropped by writeTo.
         */
        public Builder setVersion(int value) {
            message.version = value;
            return this;
        }

        public Builder setAppId(String value) {
            message.appId = value != null ? value : "";
            return this;
        }

        public Builder setTpId(String value) {
            message.tpId = value != null ? value : "";
            return this;
        }

        public Builder setTpToken(String value) {
            message.tpToken = value != null ? value : "";
            return this;
        }

        public Builder setResetTpId(int value) {
            message.resetTpId = value;
            return this;
        }

        public Builder setSerialNum(String value) {
            message.serialNum = value != null ? value : "";
            return this;
        }

        public Builder setIdentifierInfo(String value) {
            message.identifierInfo = value != null ? value : "";
            return this;
        }

        public Builder setDeviceId(String value) {
            message.deviceId = value != null ? value : "";
            return this;
        }

        public Builder setAppVersion(String value) {
            message.appVersion = value != null ? value : "";
            return this;
        }

        public Builder setSendSmsLang(String value) {
            message.sendSmsLang = value != null ? value : "";
            return this;
        }

        public Builder setTerminalInfo(String value) {
            message.terminalInfo = value != null ? value : "";
            return this;
        }
    }
}
