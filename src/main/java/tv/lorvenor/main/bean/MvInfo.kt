/*
 * Describes one MV as a Room entity that can also be passed through Android Parcels, together with
 * the nested singer, video and audio records it carries. The remote choices arrive as the
 * videoInfos, acpAudioInfos and oriSongAudioInfos lists. selectDownloadResources picks one URL and
 * MD5 for each track and writes them into the selected-url and md5 columns, using
 * findFitVideoQuality for the video. Local file paths are derived lazily from unzipDirPath.
 * Download state is kept both in plain Int columns and in ObservableField mirrors, which the
 * Parcel constructor and copyObject keep in step. The Parcel constructor must read values in
 * exactly the order writeToParcel writes them, and equality covers only the primary constructor
 * properties.
 */
package tv.lorvenor.main.bean

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.databinding.ObservableField
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import android.text.TextUtils
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.kpi.IVideoBitRate
import tv.lorvenor.main.kpi.SongFileUtils

/**
 * MV 信息.
 * @property coverUrl String             MV 封面地址
 * @property singers Array<Singer>        MV 演唱者对象列表
 * @property singerNameListString String   MV 演唱者名字列表, , 使用 "XXX,XXX,XXX" 格式
 * @property videoInfos List<VideoInfo>   MV 视频信息
 * @property acpAudioInfos Array<AudioInfo> MV 伴奏信息
 * @property oriSongAudioInfos Array<AudioInfo> MV 原唱信息
 */
@Keep
@Entity
data class MvInfo(
        @PrimaryKey @ColumnInfo var mvId: Long = -1,          //mv id
        @ColumnInfo var songName: String = "",          //歌曲名字
        @ColumnInfo var coverUrl: String = "",              //MV 封面地址
        @Ignore var singers: Array<Singer> = emptyArray(),   //MV 对应的歌手列表
        @ColumnInfo var singerNameListString: String = "",         //MV 演唱者名字列表, , 使用 "XXX,XXX,XXX" 格式
        @Ignore var videoInfos: List<VideoInfo> = emptyList(),
        @Ignore var acpAudioInfos: Array<AudioInfo> = emptyArray(),
        @Ignore var oriSongAudioInfos: Array<AudioInfo> = emptyArray(),
        @Ignore var oriSongAacUrl: String = "",// 原唱aac音频
        @Ignore var oriSongAacMd5: String = "",// 原唱aac音频
        @ColumnInfo var uploadUserName: String = "unknown",
        @ColumnInfo var duration: Long = 0L) : Parcelable, Marker {

    /**
     * Data-binding mirror of downloadStatus; the initializer creates it empty, so it holds a value
     * only after code sets it, as the Parcel constructor and copyObject do.
     */
    @Ignore var downloadStatusObservable: ObservableField<Int> = ObservableField()
    /**
     * Data-binding mirror of downloadProgress, filled the same way as downloadStatusObservable.
     */
    @Ignore var downloadProgressObservable: ObservableField<Int> = ObservableField()
    /**
     * Stored download state code; the plain Int is what Room persists and what the Parcel carries,
     * while the observable above is only a mirror.
     */
    @ColumnInfo var downloadStatus: Int = 81
    @ColumnInfo var videoPath: String = ""              //mv 视频路径
    @ColumnInfo var videoMd5: String = ""               //mv 视频 md5
    /**
     * Set by selectDownloadResources to the URL of the video returned by findFitVideoQuality, or
     * of videoInfos[0].
     */
    @ColumnInfo var videoSelectedUrl: String = ""       //mv 选定码率的视频 url
    @ColumnInfo var acpAudioPath: String = ""           //mv 纯伴奏路径
    @ColumnInfo var acpAudioMd5: String = ""            //mv 纯伴奏 md5
    @ColumnInfo var acpAudioSelectedUrl: String = ""            //acpAudioInfos[0]
    @ColumnInfo var oriSongAudioPath: String = ""       //mv 原声伴奏路径
    @ColumnInfo var oriSongAudioMd5: String = ""        //mv 原声伴奏md5
    @ColumnInfo var oriSongAudioSelectedUrl: String = ""            //oriSongAacUrl 或 oriSongAudioInfos[0]
    /**
     * isValid and from are not Room columns, but writeToParcel writes them and copyObject carries
     * them over.
     */
    @Ignore var isValid: Boolean = true                  //mv download valid
    @Ignore var from: Int = 1    //mv download from
    /**
     * Neither stored by Room nor parceled; copyObject copies only its current value into the
     * copy's own field.
     */
    @Ignore var isItemQueued: ObservableField<Boolean> = ObservableField(false)
    /**
     * On first read while empty, built as the .MvDownload subdirectory plus "/" plus mvId; for
     * example, mvId 42 gives "<subdir>/42". The result is cached in the backing field, so a later
     * change to mvId does not move it. Assigning an empty string makes the next read derive it
     * again.
     */
    @Ignore var unzipDirPath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = BasicConfig.getInstance().getLorvenorSubDir(".MvDownload") + "/" + mvId
            }
            return field
        }
    /**
     * Derived from unzipDirPath through SongFileUtils on first read and cached the same way, so
     * reading it also fixes unzipDirPath.
     */
    @Ignore var mvFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SongFileUtils.getVideoPath(unzipDirPath)
            }
            return field
        }
    /**
     * Derived and cached like mvFilePath, using SongFileUtils.getSongFilePath on unzipDirPath.
     */
    @Ignore var musicFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SongFileUtils.getSongFilePath(unzipDirPath)
            }
            return field
        }
    /**
     * Derived and cached like mvFilePath, using SongFileUtils.getAccompanimentPath on
     * unzipDirPath.
     */
    @Ignore var instrumentalFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SongFileUtils.getAccompanimentPath(unzipDirPath)
            }
            return field
        }
    /**
     * Stored progress value, mirrored into downloadProgressObservable by the Parcel constructor
     * and copyObject.
     */
    @ColumnInfo var downloadProgress: Int = 0      //下载进度
    @ColumnInfo var insertTime: Long = 0L
    /**
     * The three timing fields are not Room columns, so they persist only through the Parcel and
     * copyObject.
     */
    @Ignore var downloadStartTime: Long = 0L
    @Ignore var downloadEndTime: Long = 0L
    @Ignore var downloadTimeAccumulation: Long = 0L

    /**
     * Reads the twelve primary constructor values first, in the same order writeToParcel writes
     * them. The singer and audio arrays use the nested CREATORs, and the video list uses the
     * VideoInfo class loader.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArray(Singer),
            parcel.readString(),
            parcel.readArrayList(VideoInfo::class.java.classLoader) as List<VideoInfo>,
            parcel.createTypedArray(AudioInfo),
            parcel.createTypedArray(AudioInfo),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong()) {
        // The body properties follow in writeToParcel order. Each observable is set right after
        // its Int is read, because the property initializers create the observables empty.
        downloadStatus = parcel.readInt()
        downloadStatusObservable.set(downloadStatus)
        downloadProgress = parcel.readInt()
        downloadProgressObservable.set(downloadProgress)
        videoPath = parcel.readString()
        videoMd5 = parcel.readString()
        videoSelectedUrl = parcel.readString()
        acpAudioPath = parcel.readString()
        acpAudioMd5 = parcel.readString()
        acpAudioSelectedUrl = parcel.readString()
        oriSongAudioPath = parcel.readString()
        oriSongAudioMd5 = parcel.readString()
        oriSongAudioSelectedUrl = parcel.readString()
        insertTime = parcel.readLong()
        downloadStartTime = parcel.readLong()
        downloadEndTime = parcel.readLong()
        downloadTimeAccumulation = parcel.readLong()
        // isValid travels as a byte: writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        isValid = parcel.readByte() != 0.toByte()
        from = parcel.readInt()
    }

    /**
     * Returns the cached comma-joined name list when present. Otherwise it builds the list from
     * singers, stores it in singerNameListString and returns it, so later changes to singers are
     * not reflected.
     */
    fun getSingerNameList(): String {
        if (!TextUtils.isEmpty(singerNameListString)) {
            return singerNameListString
        }

        val builder = StringBuilder()
        // Names that are empty are skipped, and a comma is added only between kept names; for
        // example, names "A", "" and "B" give "A,B".
        if (singers.isNotEmpty()) {
            for (index in singers.indices) {
                if (!TextUtils.isEmpty(singers[index].name)) {
                    if (builder.isNotEmpty()) {
                        builder.append(",")
                    }
                    builder.append(singers[index].name)
                }
            }
            singerNameListString = builder.toString()
        }
        // With no singers or only nameless ones, "unknown" is stored and returned, so the builder
        // runs again only after singerNameListString is cleared.
        if (TextUtils.isEmpty(singerNameListString)) {
            singerNameListString = "unknown"
        }
        return singerNameListString
    }

    /**
     * The data class copy() carries only primary constructor properties, so every body property is
     * copied by hand here. The lazily derived paths are left at their defaults and are derived
     * again on first read.
     */
    fun copyObject(): MvInfo {
        val copy = copy()
        copy.downloadStatus = downloadStatus
        // The copy's observables are its own instances from the initializers, so only the values
        // are shared, not the ObservableField objects.
        copy.downloadStatusObservable.set(downloadStatus)
        copy.downloadProgress = downloadProgress
        copy.downloadProgressObservable.set(downloadProgress)
        copy.videoPath = videoPath
        copy.videoMd5 = videoMd5
        copy.videoSelectedUrl = videoSelectedUrl
        copy.acpAudioPath = acpAudioPath
        copy.oriSongAacUrl = oriSongAacUrl
        copy.oriSongAacMd5 = oriSongAacMd5
        copy.acpAudioMd5 = acpAudioMd5
        copy.acpAudioSelectedUrl = acpAudioSelectedUrl
        copy.oriSongAudioPath = oriSongAudioPath
        copy.oriSongAudioMd5 = oriSongAudioMd5
        copy.oriSongAudioSelectedUrl = oriSongAudioSelectedUrl
        copy.insertTime = insertTime
        copy.downloadStartTime = downloadStartTime
        copy.downloadEndTime = downloadEndTime
        copy.downloadTimeAccumulation = downloadTimeAccumulation
        copy.isValid = isValid
        copy.from = from
        copy.isItemQueued.set(isItemQueued.get())
        return copy
    }

    /**
     * True only when all three remote lists are non-empty; oriSongAacUrl is not considered.
     */
    fun areDownloadResourcesAllAvailable() =
            videoInfos.isNotEmpty() && acpAudioInfos.isNotEmpty() && oriSongAudioInfos.isNotEmpty()

    /**
     * Fills the selected URL and MD5 for video, accompaniment and original vocal, leaving a track
     * untouched when its source list is empty.
     */
    fun selectDownloadResources() {
        if (videoInfos.isNotEmpty()) {
            val videoBitRate = ServiceLocator.get(IVideoBitRate::class.java)
            // Uses the default bitrate from the located IVideoBitRate service, or 300 when the
            // locator yields none.
            val bitRate = videoBitRate?.getDefaultBitRate() ?: 300 //默认选取300的码率
            val defaultVideo = findFitVideoQuality(bitrate = bitRate) ?: videoInfos[0]
            videoSelectedUrl = defaultVideo.url
            videoMd5 = defaultVideo.md5
        }

        if (acpAudioInfos.isNotEmpty()) {
            acpAudioSelectedUrl = acpAudioInfos[0].url
            acpAudioMd5 = acpAudioInfos[0].md5
        }

        // The AAC source wins for the original vocal, but only when both its URL and its MD5 are
        // non-empty.
        if (oriSongAacUrl.isNotEmpty() && oriSongAacMd5.isNotEmpty()) {
            oriSongAudioSelectedUrl = oriSongAacUrl
            oriSongAudioMd5 = oriSongAacMd5
        }
        // Falls back to oriSongAudioInfos[0] only while no URL is selected yet, so a value set
        // earlier, whether by the AAC branch or already held by the instance, is kept.
        if (oriSongAudioSelectedUrl.isEmpty() && oriSongAudioInfos.isNotEmpty()) {
            oriSongAudioSelectedUrl = oriSongAudioInfos[0].url
            oriSongAudioMd5 = oriSongAudioInfos[0].md5
        }
    }

    /**
     * 找出符合清晰度的 VideoInfo, 找不到时返回第一条.
     * @param bitrate Int
     * @return VideoInfo?
     */
    fun findFitVideoQuality(bitrate: Int): VideoInfo? {
        // The list is scanned from its last element backwards, and the first element whose bitrate
        // is not above the target is returned. For example, with bitrates [300, 600, 1000] and a
        // target of 700, the scan checks 1000 and then returns 600. With a target of 200 nothing
        // matches, so videoInfos[0] is returned. An empty list gives null.
        if (videoInfos.isNotEmpty()) {
            // 倒序查找第一个不超过目标码率的视频
            for (videoInfo in videoInfos.reversed()) {
                if (videoInfo.bitrate <= bitrate) {
                    KLog.info("MvInfo", "Find  VideoInfo: $videoInfo")
                    return videoInfo
                }
            }
            return videoInfos[0]
        }
        return null
    }

    override fun toString(): String {
        return "MvInfo(mvid=$mvId, coverUrl='$coverUrl', songName='$songName', " +
                "singerNameListString='$singerNameListString', " +
                "videoInfos = ${videoInfos}, " +
                "acpAudioInfos = $acpAudioInfos, " +
                "oriSongAudioInfos = $oriSongAudioInfos," +
                "downloadStatus=$downloadStatus, downloadProgress=$downloadProgress, " +
                "videoPath='$videoPath', videoMd5='$videoMd5', acpAudioPath='$acpAudioPath, " +
                "acpAudioMd5='$acpAudioMd5', oriSongAudioPath='$oriSongAudioPath, " +
                "oriSongAudioMd5='$oriSongAudioMd5''" +
                ")"
    }

    /**
     * Download key formed from the id; for example, mvId 42 gives "Mv-42".
     */
    fun getDownloadKey() = "Mv-$mvId"

    /**
     * The write order is the contract that the Parcel constructor reads back. Adding a field means
     * inserting it at the same position on both sides.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(mvId)
            writeString(songName)
            writeString(coverUrl)
            // writeTypedArray with flags 0 pairs with createTypedArray on the reading side.
            writeTypedArray(singers, 0)
            writeString(singerNameListString)
            // writeList is read back by readArrayList with the VideoInfo class loader in the
            // Parcel constructor.
            writeList(videoInfos)
            writeTypedArray(acpAudioInfos, 0)
            writeTypedArray(oriSongAudioInfos, 0)
            writeString(oriSongAacUrl)
            writeString(oriSongAacMd5)
            writeString(uploadUserName)
            writeLong(duration)
            writeInt(downloadStatus)
            writeInt(downloadProgress)
            writeString(videoPath)
            writeString(videoMd5)
            writeString(videoSelectedUrl)
            writeString(acpAudioPath)
            writeString(acpAudioMd5)
            writeString(acpAudioSelectedUrl)
            writeString(oriSongAudioPath)
            writeString(oriSongAudioMd5)
            writeString(oriSongAudioSelectedUrl)
            writeLong(insertTime)
            writeLong(downloadStartTime)
            writeLong(downloadEndTime)
            writeLong(downloadTimeAccumulation)
            writeByte(if (isValid) 1 else 0)
            writeInt(from)
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int = 0

    /**
     * Compares only the twelve primary constructor properties, so download state, paths and
     * selected URLs do not affect equality. Arrays are compared with contentEquals because == on
     * Kotlin arrays compares identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is MvInfo) {
            if (this.mvId == other.mvId &&
                    this.songName == other.songName &&
                    this.coverUrl == other.coverUrl &&
                    this.singers contentEquals other.singers &&
                    this.singerNameListString == other.singerNameListString &&
                    this.videoInfos == other.videoInfos &&
                    this.acpAudioInfos contentEquals other.acpAudioInfos &&
                    this.oriSongAudioInfos contentEquals other.oriSongAudioInfos &&
                    this.oriSongAacUrl == other.oriSongAacUrl &&
                    this.oriSongAacMd5 == other.oriSongAacMd5 &&
                    this.uploadUserName == other.uploadUserName &&
                    this.duration == other.duration) {
                return true
            }
        }
        return false
    }

    /**
     * Hashes the same twelve properties that equals compares, using content hashes for the arrays,
     * so instances that are equal share a hash.
     */
    override fun hashCode(): Int {
        var result = mvId.hashCode()
        result = 31 * result + songName.hashCode()
        result = 31 * result + coverUrl.hashCode()
        result = 31 * result + singers.contentHashCode()
        result = 31 * result + singerNameListString.hashCode()
        result = 31 * result + videoInfos.hashCode()
        result = 31 * result + acpAudioInfos.contentHashCode()
        result = 31 * result + oriSongAudioInfos.contentHashCode()
        result = 31 * result + oriSongAacUrl.hashCode()
        result = 31 * result + oriSongAacMd5.hashCode()
        result = 31 * result + uploadUserName.hashCode()
        result = 31 * result + duration.hashCode()
        return result
    }

    /**
     * A companion named CREATOR provides the static CREATOR field that Android looks up to rebuild
     * parceled MvInfo instances.
     */
    companion object CREATOR : Parcelable.Creator<MvInfo> {
        override fun createFromParcel(parcel: Parcel): MvInfo {
            return MvInfo(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the Parcel framework to fill.
         */
        override fun newArray(size: Int): Array<MvInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Singer record carried in MvInfo.singers; getSingerNameList reads only its name.
     */
    data class Singer(var singerId: Long = -1L,
                  var name: String = "",
                  var avatarUrl: String = "",
                  var type: Int = 0,
                  var area: Int = 0,
                  var language: Int = 0,
                  var yob: Int = -1, //不一定有生日信息
                  var award: Int = 0,
                  var letterOfFirstChar: String = "#") : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeLong(singerId)
                writeString(name)
                writeString(avatarUrl)
                writeInt(type)
                writeInt(area)
                writeInt(language)
                writeInt(yob)
                writeInt(award)
                writeString(letterOfFirstChar)
            }
        }

        /**
         * Reads the fields in the same order that writeToParcel above writes them.
         */
        constructor(parcel: Parcel) : this(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString())

        override fun describeContents(): Int = 0

        /**
         * Equality uses only singerId, name and type; avatarUrl and the other fields are ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other is Singer) {
                return singerId == other.singerId &&
                        name == other.name &&
                        type == other.type
            }
            return false
        }

        /**
         * Sums the hashes of singerId and name, both of which equals compares, so equal singers
         * hash equal.
         */
        override fun hashCode(): Int {
            return singerId.hashCode() + name.hashCode()
        }

        override fun toString(): String {
            return "Singer(singerId=$singerId, name=$name, avatarUrl=$avatarUrl, " +
                    "type=$type, area=$area, language=$language, yob=$yob, award=$award, " +
                    "letterOfFirstChar=$letterOfFirstChar" +
                    ")"
        }

        companion object CREATOR : Parcelable.Creator<Singer> {
            override fun createFromParcel(parcel: Parcel): Singer {
                return Singer(parcel)
            }

            override fun newArray(size: Int): Array<Singer?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One video option. findFitVideoQuality compares its bitrate, and selectDownloadResources
     * copies its url and md5.
     */
    data class VideoInfo(var bitrate: Int = -1, var url: String = "", var md5: String = "") : Parcelable, Marker {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeInt(bitrate)
                writeString(url)
                writeString(md5)
            }
        }

        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString())

        override fun describeContents(): Int = 0

        override fun toString(): String {
            // Compact form of only the bitrate and URL, used in the findFitVideoQuality log line
            // and in MvInfo.toString.
            return "$bitrate -> $url"
        }

        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other is VideoInfo) {
                return bitrate == other.bitrate &&
                        url == other.url &&
                        md5 == other.md5
            }
            return false
        }

        override fun hashCode(): Int {
            var result = bitrate
            result = 31 * result + url.hashCode()
            result = 31 * result + md5.hashCode()
            return result
        }

        companion object CREATOR : Parcelable.Creator<VideoInfo> {
            override fun createFromParcel(parcel: Parcel): VideoInfo {
                return VideoInfo(parcel)
            }

            override fun newArray(size: Int): Array<VideoInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One audio option for the accompaniment or the original vocal; selectDownloadResources copies
     * the url and md5 of the first entry.
     */
    data class AudioInfo(var bitrate: Int = -1, var url: String = "", var md5: String = "") : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeInt(bitrate)
                writeString(url)
                writeString(md5)
            }
        }

        override fun describeContents(): Int = 0

        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString())

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is AudioInfo) {
                return this.bitrate == other.bitrate &&
                        this.url == other.url &&
                        this.md5 == other.md5
            }
            return false
        }

        override fun hashCode(): Int {
            var result = bitrate
            result = 31 * result + url.hashCode()
            result = 31 * result + md5.hashCode()
            return result
        }

        companion object CREATOR : Parcelable.Creator<AudioInfo> {
            override fun createFromParcel(parcel: Parcel): AudioInfo {
                return AudioInfo(parcel)
            }

            override fun newArray(size: Int): Array<AudioInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time and never reaches bytecode.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class MvInfoMarker
}
