package tv.lorvenor.record.ui

/**
 * Record screen views that follow the play position and the sung pitch.
 */
interface RecordUiCallback {
    fun onProgress(progress: Long, length: Long)

    fun updatePitch(pitch: Byte, index: Int)
}
