/*
 * Each generic function here and at top level only wraps the block in a new CoroutinesTask;
 * nothing runs until a terminal call on that task.
 */
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineScope

/**
 * Entry points of CoroutinesTask, under the names the callers use.
 */
object TaskExecutor {
    /**
     * Lets callers write TaskExecutor { ... } to build a task.
     */
    operator fun <T> invoke(block: (CoroutineScope) -> T) = CoroutinesTask(block)
    /**
     * Unlike execute(Runnable), which starts the work at once, this form only builds the task.
     */
    fun <T> execute(block: (CoroutineScope) -> T) = CoroutinesTask(block)
    fun <T> createTask(block: (CoroutineScope) -> T) = CoroutinesTask(block)
    fun <T> create(block: (CoroutineScope) -> T) = CoroutinesTask(block)
    fun <T> newTask(block: (CoroutineScope) -> T) = CoroutinesTask(block)
    fun <T> runTask(block: (CoroutineScope) -> T) = CoroutinesTask(block)
    fun <T> task(block: (CoroutineScope) -> T) = CoroutinesTask(block)
    fun <T> launch(block: (CoroutineScope) -> T) = CoroutinesTask(block)
    fun <T> async(block: (CoroutineScope) -> T) = CoroutinesTask(block)
    fun <T> runAsync(block: (CoroutineScope) -> T) = CoroutinesTask(block)
    fun <T> runInBackground(block: (CoroutineScope) -> T) = CoroutinesTask(block)
    fun <T> fromCallable(block: (CoroutineScope) -> T) = CoroutinesTask(block)

    /** Runs the runnable on the background pool at once. */
    fun execute(runnable: Runnable): TaskHandle = CoroutinesTask { runnable.run() }.execute()
}

/**
 * These are top-level forms of the same factories, for calls without the TaskExecutor prefix; they
 * also only build the task.
 */
fun <T> async(block: (CoroutineScope) -> T) = CoroutinesTask(block)

fun <T> launch(block: (CoroutineScope) -> T) = CoroutinesTask(block)

fun <T> task(block: (CoroutineScope) -> T) = CoroutinesTask(block)
