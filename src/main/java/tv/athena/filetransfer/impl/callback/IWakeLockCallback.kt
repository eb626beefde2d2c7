package tv.athena.filetransfer.impl.callback

/**
 * Held by the transfer manager around each transfer: acquire when one starts, release when it ends.
 */
interface IWakeLockCallback {
    fun acquire()

    fun release()
}
