package tv.athena.http.api.callback

/**
 * Progress Callback Listener.
 */
interface IProgressListener {

    /**
     * On download/upload progress update callback.
     *
     * @param current  The current size of this download/upload task.
     * @param total    The total size of this download/upload task.
     */
    fun onProgress(current: Long, total: Long)
}
