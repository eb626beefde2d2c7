/*
 * Setters change this instance and return it, so all configuration must come before the terminal
 * call; the launched coroutine reads the fields only when it reaches them. The result goes to
 * every result block in order, a thrown error to the single error block, and the completion block
 * runs last in either case, inside the same context switch.
 */
package tv.athena.util.taskexecutor

import android.util.Log
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A task built in steps: the work runs on a background pool unless runOn says otherwise, and its
 * result, error and completion callbacks on the main thread unless resultOn/errorOn say otherwise.
 * Nothing runs before a terminal call (execute, start, run, or a delayed form), which answers a
 * TaskHandle. The several names of each step are the ones the callers use.
 */
class CoroutinesTask<T>(private val block: (CoroutineScope) -> T) {
    private var workContext: CoroutineContext = BACKGROUND
    private var resultContext: CoroutineContext = MAIN
    /**
     * Null means errors are delivered on resultContext.
     */
    private var errorContext: CoroutineContext? = null
    /**
     * Every onResult call adds a block here, and all of them run in the order they were added.
     */
    private val resultBlocks = ArrayList<(T) -> Unit>()
    /**
     * Only one error block is kept; a later onError replaces the earlier one.
     */
    private var errorBlock: ((Throwable) -> Unit)? = null
    private var completeBlock: (() -> Unit)? = null

    fun runOn(context: CoroutineContext) = apply { workContext = context }
    fun workOn(context: CoroutineContext) = runOn(context)
    fun dispatchOn(context: CoroutineContext) = runOn(context)
    fun taskContext(context: CoroutineContext) = runOn(context)

    fun resultOn(context: CoroutineContext) = apply { resultContext = context }
    fun callbackOn(context: CoroutineContext) = resultOn(context)
    fun observeOn(context: CoroutineContext) = resultOn(context)
    fun responseContext(context: CoroutineContext) = resultOn(context)
    fun successOn(context: CoroutineContext) = resultOn(context)

    fun errorOn(context: CoroutineContext) = apply { errorContext = context }
    fun errorContext(context: CoroutineContext) = errorOn(context)

    fun onResult(block: (T) -> Unit) = apply { resultBlocks.add(block) }
    fun onResponse(block: (T) -> Unit) = onResult(block)
    fun onSuccess(block: (T) -> Unit) = onResult(block)
    fun success(block: (T) -> Unit) = onResult(block)
    fun then(block: (T) -> Unit) = onResult(block)
    fun next(block: (T) -> Unit) = onResult(block)
    /**
     * This sets the shared result context, so every result block, the completion block and errors
     * without errorOn move to the main thread.
     */
    fun successUI(block: (T) -> Unit) = resultOn(MAIN).onResult(block)

    fun onError(block: (Throwable) -> Unit) = apply { errorBlock = block }
    fun fail(block: (Throwable) -> Unit) = onError(block)

    /** Runs after the result or error callbacks. */
    fun onComplete(block: () -> Unit) = apply { completeBlock = block }

    fun execute(): TaskHandle = runAfter(0)
    fun start(): TaskHandle = runAfter(0)
    fun run(): TaskHandle = runAfter(0)
    fun run(delayMs: Long): TaskHandle = runAfter(delayMs)
    fun runDelayed(delayMs: Long): TaskHandle = runAfter(delayMs)
    fun runDelay(delayMs: Long): TaskHandle = runAfter(delayMs)
    fun delay(delayMs: Long): TaskHandle = runAfter(delayMs)

    fun runAfter(delayMs: Long): TaskHandle = TaskHandle(GlobalScope.launch(workContext) {
        // A delay of zero or less starts the work without waiting.
        if (delayMs > 0) kotlinx.coroutines.delay(delayMs)
        val result = try {
            block(this)
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine ends as cancelled instead of being
            // reported as a task error.
            if (e is kotlinx.coroutines.CancellationException) throw e
            Log.w(TAG, "task failed", e)
            // Error and completion callbacks share one context switch; completion runs even when
            // no error block was set.
            withContext(errorContext ?: resultContext) {
                errorBlock?.invoke(e)
                completeBlock?.invoke()
            }
            // Leaving here skips the result path, so result blocks never see a failed task.
            return@launch
        }
        withContext(resultContext) {
            resultBlocks.forEach { it(result) }
            completeBlock?.invoke()
        }
    })

    companion object {
        private const val TAG = "CoroutinesTask"

        @JvmField
        val BACKGROUND: CoroutineContext = Dispatchers.IO

        @JvmField
        val MAIN: CoroutineContext = Dispatchers.Main
    }
}
