/*
 * Wraps an okio Source so that bytes read become whole-percent progress updates on an RxJava
 * emitter. Counting starts from an offset, so a resumed download continues its percentage instead
 * of restarting at zero. Each read adds to the running total and emits only when the integer
 * percent changes.
 */
package tv.lorvenor.basesdk.download;

import io.reactivex.ObservableEmitter;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

import tv.lorvenor.basesdk.kpi.download.DownloadFileInfo;

public class DownloadProgressSource extends ForwardingSource {

    long totalBytes = 0;
    long bytesRead = 0;
    String tag = "";

    private ObservableEmitter<DownloadFileInfo> progressSink;

    public DownloadProgressSource(ObservableEmitter<DownloadFileInfo> progressSink, long hasRead, long fileLength, Source delegate, String tag) {
        super(delegate);
        this.progressSink = progressSink;
        this.bytesRead = hasRead;
        this.totalBytes = fileLength;
        this.tag = tag;
    }

    private int lastPercent = -1;

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long currentBytesCount = super.read(sink, byteCount);
        // End of stream (-1) skips progress, and so does an unknown or zero total. For example,
        // with hasRead 500 and total 1000, a 100-byte read gives 600*100/1000 = 60.
        if (currentBytesCount >= 0 && totalBytes > 0) {
            bytesRead += currentBytesCount;
            int progress = (int) (bytesRead * 100 / totalBytes);
            if (lastPercent != progress) {
                progressSink.onNext(new DownloadFileInfo(null, progress, false, tag));
                lastPercent = progress;
            }
        }
        return currentBytesCount;
    }
}
