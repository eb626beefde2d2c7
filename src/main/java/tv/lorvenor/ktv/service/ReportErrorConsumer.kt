/*
 * Logs a failed room-performance request. accept casts whatever arrives to Throwable, and
 * reportError writes its cause and message under a fixed tag. reportLeaveRoom uses it as its error
 * consumer.
 */
package tv.lorvenor.ktv.service

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

/**
 * 获取房间表现数据失败时记录日志
 */
object ReportErrorConsumer : Consumer<Any> {

    override fun accept(throwable: Any?) {
        reportError(throwable as Throwable)
    }

    fun reportError(throwable: Throwable) {
        KLog.error("KtvRoomReportsViewModel",
                "KtvRepository.getRoomPerformance error, cause:${throwable.cause}, message:${throwable.message}")
    }
}
