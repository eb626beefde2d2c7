/*
 * Holds an OkHttpClient and declares DownloadCallback, through which a download reports its file,
 * percentage progress or error.
 */
package tv.lorvenor.utils;

import java.io.File;

import okhttp3.OkHttpClient;

public class DownloadManager {

    private final OkHttpClient httpClient = new OkHttpClient();

    public interface DownloadCallback {
        void onComplete(File file);

        void onProgress(int progress);

        void onError(Exception e);
    }
}
