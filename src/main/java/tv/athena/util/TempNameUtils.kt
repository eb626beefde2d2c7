package tv.athena.util

import java.util.concurrent.atomic.AtomicInteger

object TempNameUtils {
    private val counter = AtomicInteger()

    /**
     * Differs on every call, also for calls in the same millisecond.
     */
    @JvmStatic
    fun uniqueSuffix(): String = "_" + System.currentTimeMillis() + "_" + counter.incrementAndGet()
}
