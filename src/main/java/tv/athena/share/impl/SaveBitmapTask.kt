/*
 * Loads a bitmap from a URI and saves it under the given name in a coroutine, then hands the saved
 * file back through the caller's ref.
 */
package tv.athena.share.impl

import android.net.Uri
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.experimental.async

internal suspend fun saveBitmapTask(file:Ref.ObjectRef<File?>,uri:Uri,size:Int,fileName:String){
    var task= async {
        val bitmap = ShareImageUtil.loadBitmap(uri, size)
        if (bitmap != null){
            ShareImageUtil.saveToLocal(bitmap,fileName)
        } else{
            null
        }

    }
    file.element=task.await()
}
