/*
 * Stores one saved song recording as a Room entity: the constructor fields are the table columns,
 * and the @Ignore fields hold playback progress that is never persisted. The whole object, columns
 * and playback fields alike, is passed around as a Parcelable. writeToParcel emits every field in
 * a fixed order and the Parcel constructor reads them back in that same order, so the two must
 * change together. getMusicPlayDataSource turns a stored record into a FileSource for playback,
 * and the other helpers format the size, save time and elapsed play time for display.
 */
package tv.lorvenor.homeui.bean

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import java.text.SimpleDateFormat
import java.util.Date
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.homeui.api.DataSource
import tv.lorvenor.homeui.api.FileSource

/**
 * @ClassName LocalSongInfo
 * @Description 本地歌曲信息
 */
@Entity
@Keep
data class LocalSongInfo(
    /** ---- DB start ---- */

    //歌曲记录id（主键）
    @PrimaryKey
    @ColumnInfo
    var songId: Int = 0,
    //用户id
    @ColumnInfo
    var userId: Long = 0,
    //歌曲id
    @ColumnInfo
    var musicId: Int = 0,
    //伴奏id
    @ColumnInfo
    var acpId: Long = -1,
    //歌名
    @ColumnInfo
    var musicName: String = "",
    //歌手
    @ColumnInfo
    var musicSinger: String = "",
    //专辑封面Url
    @ColumnInfo
    var musicCover: String = "",
    //分数
    @ColumnInfo
    var score: Int = 0,
    //录制时间
    @ColumnInfo
    var saveTime: Long = 0,
    //音频文件路径
    @ColumnInfo
    var mixedFilePath: String = "",
    //文件大小
    @ColumnInfo
    var size: Long = 0,
    //上传/发布状态
    @ColumnInfo
    var state: Int = STATE_INIT,
    //音频文件发布地址
    @ColumnInfo
    var publishUrl: String = "",
    //帖子id
    @ColumnInfo
    var postId: Long = 0,
    //音频文件时长
    @ColumnInfo
    var duration: Long = 0,
    //保存歌曲的类型，录制，跟唱还是旋律
    @ColumnInfo
    var type: Int = TYPE_RECORD
    /** ---- DB end ---- */

) : Parcelable {

    //播放状态
    @Ignore
    var playState = 0
    //开始播放时间
    @Ignore
    var startTime: Long = 0
    //当前播放进度
    @Ignore
    var playProgress: Int = 0
    //当前播放进度是否为缓冲进度
    @Ignore
    var playBuffered: Boolean = false

    @Retention(AnnotationRetention.SOURCE)
    annotation class SongInfoMarker

    /**
     * The state values rise in steps of ten from STATE_INIT through the upload and publish stages,
     * and the type values run from 1 to 3.
     */
    companion object {
        //初始状态
        const val STATE_INIT = 0
        //发布帖子开始状态
        const val STATE_UPLOAD_START = 10
        //上传录音失败状态
        const val STATE_UPLOAD_FAILED = 20
        //上传录音成功状态
        const val STATE_UPLOAD_SUCCESS = 30
        //发布帖子失败状态
        const val STATE_PUBLISH_FAILED = 40
        //发布帖子成功状态
        const val STATE_PUBLISH_SUCCESS = 50

        //---跟唱类型
        const val TYPE_RECORD = 1
        //---ktv
        const val TYPE_KTV = 2
        //---旋律
        const val TYPE_MELODY = 3

        @JvmField
        val CREATOR = LocalSongInfoCreator()
    }

    fun getMusicPlayDataSource(): DataSource {

        // songId becomes the string id, and duration is narrowed with toInt, so a Long beyond Int
        // range wraps around.
        return FileSource(mixedFilePath, songId.toString(), musicName, musicSinger, duration.toInt()).apply {
            // The cover URL and the two fixed values are added as key-value pairs alongside the
            // file fields.
            fillExtra("EXTRA_COVER_URL" to musicCover)
            fillExtra("EXTRA_FROM" to "5")
            fillExtra("EXTRA" to "3")
        }
    }

    //格式化文件大小显示
    fun getFormattedFileSize(): String = FileUtil.formatFileSize(size)

    //格式化保存时间显示
    fun getFormattedSaveTime(): String {
        // A new formatter is built on each call so no SimpleDateFormat is shared, since it is not
        // thread-safe; it uses the default locale and time zone.
        val simpleTimeFormat = SimpleDateFormat("MM-dd-yyyy HH:mm")
        return simpleTimeFormat.format(Date(saveTime))
    }

    //已播放时间（秒），未开始播放时为0
    fun getPlayedTime() = if (startTime > 0) {
        ((System.currentTimeMillis() - startTime) / 1000).toInt()
    } else {
        // A startTime of 0 means playback has not started; otherwise, for example, 2500 ms elapsed
        // gives 2, because integer division drops the remainder.
        0
    }

    /**
     * Returning 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The 16 column fields go first in declaration order, then the four playback fields; the
     * Parcel constructor must read the same order and types.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(songId)
        parcel.writeLong(userId)
        parcel.writeInt(musicId)
        parcel.writeLong(acpId)
        parcel.writeString(musicName)
        parcel.writeString(musicSinger)
        parcel.writeString(musicCover)
        parcel.writeInt(score)
        parcel.writeLong(saveTime)
        parcel.writeString(mixedFilePath)
        parcel.writeLong(size)
        parcel.writeInt(state)
        parcel.writeString(publishUrl)
        parcel.writeLong(postId)
        parcel.writeLong(duration)
        parcel.writeInt(type)
        parcel.writeInt(playState)
        parcel.writeLong(startTime)
        parcel.writeInt(playProgress)
        // The boolean is written as a byte, 1 for true and 0 for false; reading treats any
        // non-zero byte as true.
        parcel.writeByte(if (playBuffered) 1 else 0)
    }

    /**
     * Reads the 16 column values by position into the primary constructor, then the body restores
     * the playback fields that the primary constructor does not take.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt()
    ) {
        playState = parcel.readInt()
        startTime = parcel.readLong()
        playProgress = parcel.readInt()
        playBuffered = parcel.readByte().toInt() != 0
    }

    @Suppress("UNUSED")
    class LocalSongInfoCreator : Parcelable.Creator<LocalSongInfo> {

        /**
         * Delegates to the Parcel constructor.
         */
        override fun createFromParcel(parcel: Parcel) = LocalSongInfo(parcel)

        /**
         * The array is created with null slots for the framework to fill.
         */
        override fun newArray(size: Int) = arrayOfNulls<LocalSongInfo>(size)

    }
}
