package tv.athena.util.taskexecutor

import kotlinx.coroutines.Job

/**
 * A started task; cancel() stops it and its callbacks that have not run yet.
 */
class TaskHandle internal constructor(private val job: Job) {
    fun cancel() {
        job.cancel()
    }
}
