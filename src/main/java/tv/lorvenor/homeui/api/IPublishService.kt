/*
 * Upload-and-publish contract for local songs, resolved through Axis to PublishServiceImpl.
 * Results arrive as events rather than return values. UploadStatusEvent carries a status code plus
 * a Bundle whose entries use the companion's key names, and UploadProgressEvent carries a progress
 * value for the same recordId.
 */
package tv.lorvenor.homeui.api

import android.os.Bundle
import tv.athena.core.axis.AxisBinder
import tv.athena.core.event.Event
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.homeui.publish.PublishServiceImpl

interface IPublishService {
    companion object {
        /**
         * These key names can be read from outside but assigned only inside the companion.
         * statusKey and coverUrlKey are hidden from callers entirely.
         */
        var codeKey = "key_code"
            private set
        var messageKey = "key_message"
            private set
        private val statusKey = "key_status"

        var roundKey = "key_round"
            private set
        var recordIdKey = "key_record_id"
            private set
        var postIdKey = "key_postId"
            private set
        var costTimeKey = "key_bs2_upload_costTime"
            private set
        var callbackKey = "key_callback"
            private set
        var videoAcpIdKey = "key_video_acpId"
            private set
        var videoUrlKey = "key_video_url"
            private set
        var roomIdKey = "key_room_id"
            private set
        var songTypeKey = "key_song_type"
            private set
        var uploadParamsKey = "key_upload_params"
            private set
        // 私信主题封面
        private val coverUrlKey = "key_cover_url"
    }

    /**
     * 1.上传伴奏
     * 2.发布主题
     * 3.返回主题id和唱歌记录id
     * 4.暴露进度和状态
     * tips:顺序不能错
     */
    fun uploadAndPublishMusic(song: LocalSongInfo)

    /**
     * 仅发布主题
     */
    fun publishMusic(song: LocalSongInfo)

    /**
     * 删除主题
     */
    fun deletePublishedMusic(recordId: Long)

    /**
     * 上传伴奏, 根据KTVSongContainer的临时封面图，上传返回封面访问地址
     */
    fun uploadMelodySound(path: String, classificationId: Int, songId: Long)

    /**
     * 上传的状态
     */
    class UploadStatusEvent(val recordId: Int, val status: Int, val extras: Bundle) : Event {

        // Events match on recordId, status and extras. Bundle inherits equals from Object, so
        // extras match only when both events hold the same Bundle instance.
        override fun equals(other: Any?): Boolean {
            return this === other
                    || (other is UploadStatusEvent && recordId == other.recordId && status == other.status && extras == other.extras)
        }

        // Uses a 31-multiplier fold. For example, recordId 5 and status 0x24 give 5*31+36 = 191,
        // then 191*31 plus the Bundle's hash.
        override fun hashCode(): Int {
            var result = recordId
            result = 31 * result + status
            result = 31 * result + extras.hashCode()
            return result
        }

        override fun toString(): String = "PublishUploadStatusEvent(recordId=$recordId, status=$status, extras=$extras)"

    }

    /**
     * 上传的进度
     *
     * @param recordId    KTVSongContainer.recordId
     * @param progress 当前进度
     */
    class UploadProgressEvent(val recordId: Int, val progress: Int) : Event {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is UploadProgressEvent && recordId == other.recordId && progress == other.progress)
        }

        /**
         * Uses the same fold without extras: recordId 5 and progress 40 give 5*31+40 = 195. This
         * agrees with equals, which compares exactly these two fields.
         */
        override fun hashCode(): Int {
            var result = recordId
            result = 31 * result + progress
            return result
        }

        override fun toString(): String {
            return "PublishUploadProgressEvent(recordId=$recordId, progress=$progress)"
        }

    }
}

class `IPublishService$$AxisBinder` : AxisBinder<IPublishService> {
    override fun buildAxisPoint(clazz: Class<IPublishService>): IPublishService {
        return PublishServiceImpl()
    }
}
