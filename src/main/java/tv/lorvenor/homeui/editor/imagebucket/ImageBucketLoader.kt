/*
 * Scans the device's external image store when subscribed and emits the albums as a Maybe of an
 * ImageBucket list. scanBuckets walks the MediaStore rows. It files each existing path once in a
 * combined "All Photos" list and once under its own bucket name. loadBuckets then turns each map
 * entry into an ImageBucket, keeping map order.
 */
package tv.lorvenor.homeui.editor.imagebucket

import android.provider.MediaStore
import android.text.TextUtils
import io.reactivex.Maybe
import io.reactivex.MaybeOnSubscribe
import java.io.File
import tv.lorvenor.basesdk.api.BasicConfig

object ImageBucketLoader{
    /**
     * Any exception during the scan is printed and replaced by a generic error, so subscribers
     * never see the original cause.
     */
    fun loadBuckets() : Maybe<List<ImageBucket>> = Maybe.create(MaybeOnSubscribe<List<ImageBucket>> { emitter ->
        try{
            val bucketMap = scanBuckets()
            val bucketsList = ArrayList<ImageBucket>()
            for (entry in bucketMap.entries) {
                bucketsList.add(ImageBucket(entry.key, entry.value))
            }
            emitter.onSuccess(bucketsList)
        }catch (e : Exception){
            e.printStackTrace()
            emitter.onError(Throwable("Loading images error"))
        }
    })

    private fun scanBuckets(): Map<String, List<String>> {
        val bucketMap = LinkedHashMap<String, MutableList<String>>()
        val picsList = ArrayList<String>()
        // LinkedHashMap keeps insertion order, so this combined list is always the first bucket
        // emitted.
        bucketMap["All Photos"] = picsList
        val externalImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val columns = arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA)
        val cursor = BasicConfig.getInstance().appContext.contentResolver.query(externalImage, columns, null, null, null)
        if (null != cursor) {
            val bIndex = cursor.getColumnIndex(columns[0])
            val pIndex = cursor.getColumnIndex(columns[1])
            while (cursor.moveToNext()) {
                val bucketDisplayName = cursor.getString(bIndex)
                val path = cursor.getString(pIndex)
                if (TextUtils.isEmpty(bucketDisplayName) || TextUtils.isEmpty(path)) {
                    continue
                }
                // Rows whose file no longer exists on disk are skipped.
                if (!File(path).exists()) {
                    continue
                }
                // The contains checks keep each list unique: two rows for /a.jpg in "Camera" yield
                // All Photos [/a.jpg] and Camera [/a.jpg].
                if (!picsList.contains(path)) {
                    picsList.add(path)
                }
                if (bucketMap[bucketDisplayName] == null) {
                    bucketMap[bucketDisplayName] = ArrayList()
                }
                if (!bucketMap[bucketDisplayName]!!.contains(path)) {
                    bucketMap[bucketDisplayName]!!.add(path)
                }
            }
            cursor.close()
        }

        return bucketMap
    }
}
