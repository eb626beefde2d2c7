/*
 * Receives progress percentages and final result codes with their extras.
 */
package tv.lorvenor.homeui.publish

import android.os.Bundle

interface ProgressCallback {

    fun onProgress(progress: Int)

    fun onResult(resultCode: Int, data: Bundle)
}
