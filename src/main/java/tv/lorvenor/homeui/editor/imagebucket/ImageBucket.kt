/*
 * Serializable pair of an album name and its image file paths.
 */
package tv.lorvenor.homeui.editor.imagebucket

import java.io.Serializable

class ImageBucket(
    var bucketName : String = "ALBUM",
    var imageList : List<String> = ArrayList()
) : Serializable
