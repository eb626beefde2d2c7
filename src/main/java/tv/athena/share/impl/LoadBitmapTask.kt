/*
 * Loads a bitmap from a URI in a coroutine started by async, suspends until it finishes, and
 * writes the result into the caller's ref.
 */
package tv.athena.share.impl

import android.graphics.Bitmap
import android.net.Uri
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.experimental.async

internal suspend fun loadBitmapTask(bitmap:Ref.ObjectRef<Bitmap?>,uri:Uri,size:Int){
    var task= async {
        ShareImageUtil.loadBitmap(uri, size)
    }
    bitmap.element=task.await()
}
