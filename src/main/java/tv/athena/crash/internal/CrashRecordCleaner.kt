/*
 * Keeps a rolling record of crash times. Each recordCrash loads the stored times, drops those
 * older than the expiry window, appends the current time and saves the list back.
 */
package tv.athena.crash.internal

/**
 * Description :
 * 这里测试时不要断点，断点整个时间会受到影响！！
 */
object CrashRecordCleaner {

    private const val MAX_COUNT = 3L

    // 超出这个时间的记录会被清理
    private var expireMillis = 150 * 1000L

    fun recordCrash() {
        val recordTimes = CrashTimeStore.getCrashTimes()

        val currentTimeMillis = System.currentTimeMillis()
        // 清理过期的崩溃次数
        removeExpired(recordTimes, currentTimeMillis, expireMillis)

        recordTimes.add(currentTimeMillis)

        CrashTimeStore.saveCrashTimes(recordTimes)
    }


    private fun removeExpired(recordTimes: MutableList<Long>, currentTimeMillis: Long, expireMillis: Long) {
        val removes = mutableListOf<Long>()
        recordTimes.forEach {
            // With the 150,000 ms window, a record 150,001 ms old is removed, while one exactly
            // 150,000 ms old stays.
            if (currentTimeMillis - it > expireMillis) {
                removes.add(it)
            }
        }
        recordTimes.removeAll(removes)
    }
}
