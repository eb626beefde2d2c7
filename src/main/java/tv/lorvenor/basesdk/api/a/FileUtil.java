/*
 * Static file helpers: stream and file copying through Okio, null-tolerant closing, directory
 * creation and recursive deletion, zip extraction that skips entries resolving outside the target
 * folder, and external-storage size queries formatted as readable strings. The closing,
 * extraction, reading and deletion helpers log failures and return a neutral value instead of
 * throwing. copyStream and copyFile pass IOException on to the caller.
 */
package tv.lorvenor.basesdk.api.a;

import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import tv.athena.klog.api.KLog;
import tv.athena.util.AppContext;

/**
 * 底层工具类
 *
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * Copies all of toCopy into out through an Okio buffer and returns the byte count. The flush
     * pushes buffered bytes into out. Neither stream is closed, so the caller keeps ownership of
     * both.
     */
    static long copyStream(InputStream toCopy, OutputStream out) throws IOException {
        BufferedSink dout = Okio.buffer(Okio.sink(out));
        long count = dout.writeAll(Okio.source(toCopy));
        dout.flush();
        return count;
    }

    /**
     * Both streams are closed in the finally block, whether the copy succeeds or fails.
     */
    public static void copyFile(File fromFile, File toFile) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            copyStream(in, out);
        } finally {
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(out);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        closeSafely(closeable, false);
    }

    /**
     * quiet=true suppresses the log entry. closeQuietly passes false, so close failures through it
     * are still logged.
     */
    public static void closeSafely(Closeable closeable, boolean quiet) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ex) {
            if (!quiet) {
                Log.e("FileUtil", "Empty Catch on safeClose", ex);
            }
        }
    }

    /**
     * Failure to create the directory is not reported to the caller.
     */
    public static void ensureDir(String dir) {
        File d = new File(dir);
        boolean exist = d.exists();
        if (exist) {
            return;
        }
        d.mkdirs();
    }

    public static int unzip(String in, String out) {
        int count = 0;
        KLog.info("FileUtil", "unZip destPath=" + out);
        // The trailing slash lets out + entry name form a full path. For example, "/data/x" and
        // "a/b.txt" give "/data/x/a/b.txt".
        if (!out.endsWith("/")) {
            out = out + "/";
        }
        ensureDir(out);
        ZipInputStream zipIn = null;
        try {
            zipIn = new ZipInputStream(new FileInputStream(in));
            // The canonical form plus a separator is the prefix every entry must start with, so
            // "/data/x" does not also admit a sibling path such as "/data/xy/f".
            String destPath = new File(out).getCanonicalPath() + File.separator;
            // One Source wraps zipIn for the whole loop. ZipInputStream ends reads at each entry's
            // boundary, so writeAll copies only the current entry.
            Source source = Okio.source(zipIn);
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                String fileName = entry.getName();
                File file = new File(out + fileName);
                // skip entries that would end up outside the target directory
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    zipIn.closeEntry();
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    File parentDir = file.getParentFile();
                    boolean instead = parentDir.exists();
                    if (!instead) {
                        parentDir.mkdirs();
                    }
                    BufferedSink buffer = Okio.buffer(Okio.sink(file));
                    try {
                        buffer.writeAll(source);
                        buffer.flush();
                    } finally {
                        buffer.close();
                    }
                    // count covers regular files only; directory entries are not counted.
                    count++;
                }
                zipIn.closeEntry();
            }
        } catch (IOException e) {
            // Any failure returns 0, even if some entries were already written to disk.
            KLog.error("FileUtil", ": unzip ioe =" + e, e);
            FileUtil.closeQuietly(zipIn);
            return 0;
        } catch (Exception e) {
            KLog.error("FileUtil", ": unzip exception =" + e, e);
            FileUtil.closeQuietly(zipIn);
            return 0;
        } finally {
            FileUtil.closeQuietly(zipIn);
        }
        return count;
    }

    public static long getFileLength(File file) {
        long length = 0;
        // Returns 0 for null, missing or directory paths, so an empty file can't be told apart
        // from an absent one.
        if (file != null && file.exists() && file.isFile() ) {
            length = file.length();
                    }
        return length;
    }

    @Nullable
    public static String readStreamToString(InputStream inputStream) {
        // Returns null when reading fails. The input stream is closed in every case, because
        // closing the buffered source closes it.
        String res = null;
        BufferedSource in = Okio.buffer(Okio.source(inputStream));
        try {
            res = in.readUtf8();
        } catch (IOException e) {
            KLog.error("FileUtil", "Read Stream Failed!", e);
        } finally {
            FileUtil.closeQuietly(in);
        }
        return res;
    }

    /**
     * deleteDir=false removes only the contents. Nested directories always get true, so each is
     * removed after it is emptied. Individual delete results are ignored.
     */
    public static void deleteDir(File dir, boolean deleteDir) {
        try {
            if (dir == null || !dir.exists() || !dir.isDirectory()) {
                return;
            }
            File[] subFiles = dir.listFiles();
            if (subFiles == null) {
                return;
            }
            for (File file : subFiles) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteDir(file, true);
                }
            }
            if (deleteDir) {
                dir.delete();
            }
        } catch (Exception e) {
            KLog.error("FileUtil", "deleteDirWithFile error", e);
        }
    }

    public static void deleteDir(String path, boolean deleteDir) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        deleteDir(dir, deleteDir);
    }

    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return deleteFile(file);
    }

    public static boolean deleteFile(File file) {
        // Returns true only when a regular file was deleted. The directory branch returns false
        // even if it succeeds, and a null file ends in the logged catch with false.
        boolean result = false;
        try {
            if (file.exists()) {
                // 为文件时调用删除文件方法
                if (file.isFile()) {
                    result = file.delete();
                    KLog.info("FileUtil", "delete File: %s", file.getAbsolutePath());
                } else {
                    deleteDir(file, true);
                }
            }
        } catch (Exception e) {
            KLog.error("FileUtil", "deleteFile error", e);
        }
        return result;
    }

    //用来获取该手机总共的存储大小
    public static String getTotalStorageSize() {
        String storageStat = "";
        // The total in bytes is blockCount times blockSize of the external storage root. An
        // unmounted card yields an empty string.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            storageStat = formatFileSize(blockCount * blockSize);
        }
        return storageStat;
    }

    //用来获取该手机可用存储大小
    public static String getAvailableStorageSize() {
        String storageStat = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            storageStat = formatFileSize(availCount * blockSize);
        }
        return storageStat;
    }

    //用来获取该手机可用存储大小
    public static Long getAvailableStorageBytes() {
        // Same calculation as the available-size string, but raw, with 0 when not mounted. The
        // long is boxed into a Long.
        long storageBytes = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            storageBytes = blockSize * availCount;
        }
        return storageBytes;
    }

    /**
     * Negative sizes go to Android's Formatter. Other sizes use 1024-based units, with 0.005 added
     * before two-decimal formatting. For example, 1023 gives "1023 Bytes" and 2048 falls in the KB
     * branch.
     */
    public static String formatFileSize(long fileS) {
        if (fileS < 0) {
            return Formatter.formatFileSize(AppContext.getContext(), fileS);
        }
        String fileSizeString;
        if (fileS < 1024) {
            fileSizeString = String.format("%d %s", fileS, "Bytes");
        } else if (fileS < (1024 * 1024)) {
            fileSizeString = String.format("%.2f %s", (fileS / 1024D) + 0.005D, "KB");
        } else if (fileS < (1024 * 1024 * 1024)) {
            fileSizeString = String.format("%.2f %s", (fileS / (1024D * 1024D)) + 0.005D, "MB");
        } else if (fileS < (1024L * 1024L * 1024L * 1024L)) {
            fileSizeString = String.format("%.2f %s", (fileS / (1024D * 1024D * 1024D)) + 0.005D, "GB");
        } else {
            fileSizeString = String.format("%.2f %s", (fileS / (1024D * 1024D * 1024D * 1024D)) + 0.005D, "TB");
        }
        return fileSizeString;
    }
}
