/*
 * Streams an OkHttp response body into directory/ALorvenor/fileName in 2048-byte chunks and
 * reports through a DownloadManager.DownloadCallback. A network failure, a non-success status and
 * any read or write exception all reach onError. A completed copy calls onComplete with the file.
 * Progress follows each chunk only when the body length is known.
 */
package tv.lorvenor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class DownloadResponseCallback implements Callback {

    String fileName;
    String directory;

    DownloadManager.DownloadCallback callback;

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onError(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        byte[] buffer = new byte[2048];
        // Files land in an "ALorvenor" subfolder of directory. If it cannot be created, opening the
        // stream throws and onError receives it.
        File dir = new File(directory + "/ALorvenor");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File outputFile = new File(dir, fileName);
        try {
            // The body stream is taken before the status check so that the finally block closes it
            // on HTTP errors too.
            inputStream = response.body().byteStream();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            long size = response.body().contentLength();
            outputStream = new FileOutputStream(outputFile);

            long readSize = 0;
            while (true) {
                int read = inputStream.read(buffer);
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                    readSize += read;
                    // contentLength is -1 when the length is unknown, and then no progress is
                    // sent.
                    if (size > 0) {
                        // Progress is a whole percentage: 512 of 2048 bytes read gives 25.
                        int progress = (int) (readSize * 1.0f / size * 100);
                        callback.onProgress(progress);
                    }
                } else {
                    break;
                }
            }
            outputStream.flush();
            callback.onComplete(outputFile);
        } catch (Exception e) {
            callback.onError(e);
        } finally {
            // Close errors are swallowed so they cannot replace the callback already delivered.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
