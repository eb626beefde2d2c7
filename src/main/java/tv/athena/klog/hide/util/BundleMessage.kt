/*
 * Reuses message objects through a shared pool of at most 50, guarded by locking on the pool.
 * obtain takes the most recently recycled instance or makes a new one, and recycle gives it back.
 * recycle does not clear the fields, so an obtained message may still hold values from its last
 * use.
 */
package tv.athena.klog.hide.util

/**
 * Pooled holder of one writer command and its arguments.
 */
class BundleMessage private constructor() {
    var logDir: String = ""
    var mmapDir: String = ""
    var namePrefix: String = ""
    var level: Int = 0
    var maxFileSize: Int = 0
    var consoleLog: Boolean = false
    var tag: String = ""
    var fileName: String = ""
    var funcName: String = ""
    var msg: String = ""
    var line: Int = 0
    var pid: Int = 0
    var tid: Long = 0
    var mainThreadId: Long = 0

    /**
     * When the pool already holds 50 messages, this one is dropped and left to the garbage
     * collector.
     */
    fun recycle() {
        synchronized(pool) {
            if (pool.size < MAX_POOL) pool.add(this)
        }
    }

    companion object {
        private const val MAX_POOL = 50
        private val pool = ArrayList<BundleMessage>()

        @JvmStatic
        fun obtain(): BundleMessage = synchronized(pool) {
            if (pool.isEmpty()) BundleMessage() else pool.removeAt(pool.size - 1)
        }
    }
}
