/*
 * Models the reply to a video info upload, whose payload UploadInfoData carries postId, which
 * stays 0 until a value is assigned.
 */
package tv.lorvenor.homeui.publish.data

import android.support.annotation.Keep
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

@Keep
class VideoInfoUploadRespBean : ApiResponse<VideoInfoUploadRespBean.UploadInfoData>() {
    class UploadInfoData {
        var postId: Long = 0
        override fun toString(): String {
            return "UploadInfoData { postId = $postId }"
        }
    }
}
