/*
 * Runnable that does nothing, for callers that require a task object.
 */
package tv.lorvenor.ktv

object NoOpRunnable : Runnable {
    override fun run() {

    }
}
