/*
 * Callback passed to registerProgress to receive PlayProgress updates.
 */
package tv.lorvenor.homeui.api

interface OnProgressListener {

    fun onProgress(progress: PlayProgress)
}
