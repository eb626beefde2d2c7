/*
 * Error consumer for AudioViewModel's recognition stream, logging the throwable's message, cause
 * and stack under the AudioViewModel tag.
 */
package tv.lorvenor.melody.viewmodel

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal object RecognizeErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        KLog.error("AudioViewModel", "recognize exception message:${throwable.message},cause:${throwable.cause}", throwable)
    }

}
