/*
 * Logs every RxJava error it receives at error level under the song download service tag, with the
 * throwable's message.
 */
package tv.lorvenor.basesdk.serviceimpl

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        KLog.error(SongDownloadServiceImpl.TAG, "HomeAccompanimentInfoDaoWrapper.queryAllFlowable error : %s", throwable, throwable.message)
    }
}
