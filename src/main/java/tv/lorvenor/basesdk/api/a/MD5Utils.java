package tv.lorvenor.basesdk.api.a;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import okio.Okio;

import tv.athena.klog.api.KLog;
import tv.athena.util.codec.Base64Util;

/**
 * MD5 Util
 *
 */
public class MD5Utils {


    /**
     * 获取指定文件path的MD5值
     */
    @NonNull
    public static String getFileMd5(String filePath) throws IOException {
        // Returns "" for null or empty paths.
        if (filePath == null || filePath.length() == 0) {
            return "";
        }
        return getFileMd5(new File(filePath));
    }

    /**
     * 获取指定文件的MD5值
     */
    @NonNull
    public static String getFileMd5(File targetFile) {
        // Returns "" for null or missing files, and also when hashing fails, because bytesToHex
        // maps null to "".
        if (targetFile != null && targetFile.exists()) {
            byte[] dataMD5 = computeMd5Digest(targetFile);
            return bytesToHex(dataMD5);
        }
        return "";
    }

    @NonNull
    public static String getFileMd5Hex(File targetFile) {
        if (targetFile == null || !targetFile.exists()) {
            return "";
        }

        byte[] dataMD5 = computeMd5Digest(targetFile);
        if (dataMD5 == null) {
            return "";
        }
        // Same digest as getFileMd5, encoded by Base64Util instead of bytesToHex.
        return Base64Util.encodeToString(dataMD5, 2);
    }

    /**
     * Returns null on any failure, including a directory path or a read error. The stream is
     * always closed.
     */
    private static byte[] computeMd5Digest(File input) {
        DigestInputStream dis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            dis = new DigestInputStream(new FileInputStream(input), md);
            // drain the stream so the digest sees every byte
            Okio.buffer(Okio.blackhole()).writeAll(Okio.source(dis));
            MessageDigest digest = dis.getMessageDigest();
            byte[] dataMD5 = digest.digest();
            return dataMD5;
        } catch (Exception e) {
            KLog.error("MD5Utils", "getFileMD5String failed! ", e);
            return null;
        } finally {
            FileUtil.closeQuietly(dis);
        }
    }

    /**
     * Helper method to converts a byte array to a String of hex characters.
     *
     * @param value A byte[].
     * @return A String of hex characters.
     */
    @NonNull
    private static String bytesToHex(byte[] value) {
        if (value == null) {
            return "";
        } else {
            return bytesToHexRange(value, 0, value.length);
        }
    }

    /**
     * Helper method to converts a byte array range to a String of hex characters.
     *
     * @param value  A byte[].
     * @param offset First index of the array to start.
     * @param len    Number of bytes to convert.
     * @return A String of hex characters.
     */
    @NonNull
    private static String bytesToHexRange(byte[] value, int offset, int len) {
        if (value != null && offset >= 0 && len >= 0) {
            StringBuilder sb = new StringBuilder(len * 2);
            int end = len + offset;
            for (int i = offset; i < end; i++) {
                // Masking turns a negative byte into 0..255. For example -1 becomes 255 and prints
                // "ff".
                final int bits = value[i] & 0xFF;
                String byteRepresentation = Integer.toHexString(bits);
                // Pads to two digits, for example 0x0A becomes "0a". A 16-byte MD5 gives 32
                // lowercase characters.
                if (byteRepresentation.length() == 1) {
                    byteRepresentation = "0" + byteRepresentation;
                }
                sb.append(byteRepresentation);
            }
            return sb.toString();
        } else {
            return "";
        }
    }
}
