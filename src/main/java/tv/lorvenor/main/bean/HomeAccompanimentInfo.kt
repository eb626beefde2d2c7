/*
 * Represents one accompaniment track as a Room entity that can also be passed in a Parcel,
 * together with its download bookkeeping and data-binding state. Fields not marked @Ignore are
 * stored by Room; the @Ignore fields live only in memory, although several of them are still
 * written to the Parcel. The getters work out values from the raw fields: the joined singer names,
 * the newest non-empty zip URL with its matching MD5, the original-song URL, and the playback
 * DataSource, which is built from files found under unzipPath or from remote URLs. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order. copyObject,
 * equals and hashCode cover this split between constructor properties and body fields.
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
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.homeui.api.DataSource
import tv.lorvenor.homeui.api.FileSource
import tv.lorvenor.homeui.api.HttpSource
import tv.lorvenor.main.kpi.SongFileUtils
import tv.lorvenor.widget.text.emptyText
import java.io.File

@Entity
@Keep
data class HomeAccompanimentInfo(
    @PrimaryKey
    @ColumnInfo var acpId: Long = -1,
    @ColumnInfo var coverUrl: String = "",
    @ColumnInfo var songName: String = "",
    @Ignore var singers: Array<Singer> = arrayOf(),
    @ColumnInfo var singerNameListString: String = "",
    @ColumnInfo var lyricUrl: String = "",
    @ColumnInfo var oriSongUrl: String = "",
    @ColumnInfo var pitchUrl: String = "",
    var bitrate: Int = 0,
    var duration: Int = 0,
    var size: Long = 0,
    var album: String = "",
    var publishYear: Long = 0,
    var genre: Int = 0,
    var score: Int = 0,
    var level: Int = 0,
    var area: Int = 0,
    var language: Int = 0,
    var award: Int = 0,
    var quality: Int = 0,
    var origin: Int = 0,
    @ColumnInfo var acpUrl: String = "",
    @ColumnInfo var acpFileSize: Long = 0,
    @ColumnInfo var oriUid: Long = -1,
    @ColumnInfo var resZipUrl: String = "",
    @ColumnInfo var resZipMd5: String = "",
    @ColumnInfo var accompanimentFilePath: String = "",
    @ColumnInfo var pitchFilePath: String = "",
    @ColumnInfo var originalFilePath: String = "",
    @ColumnInfo var oriUserName: String = "",
    @ColumnInfo var defaultSoundEffect: String = "",
    @ColumnInfo var resZipUrlV2: String = "",
    @ColumnInfo var resZipMd5V2: String = "",
    @ColumnInfo var resZipUrlV3: String = "",
    @ColumnInfo var resZipMd5V3: String = "",
    @ColumnInfo var oriSongAacUrl: String = ""
) : Parcelable {

    /**
     * Stored by Room and carried through the Parcel, but it is a body field, so copy() alone would
     * reset it; copyObject copies it by hand.
     */
    @ColumnInfo var shouldAddToDownloadQueue: Boolean = false//是否需要添加到下载队列

    /**
     * Starts at the same value as downloadStatus. It goes into the Parcel but not into the
     * database.
     */
    @Ignore
    var cachingDownloadStatus = 81

    /**
     * Stored download state. The same initial value, 81, is the fallback that copyObject uses for
     * a null downloadStatusObservable.
     */
    @ColumnInfo var downloadStatus = 81//项目整体下载的状态

    /**
     * A binding-only mirror of the download state. It is neither stored nor parceled, so an
     * instance rebuilt from a Parcel starts with an empty ObservableField here.
     */
    @Ignore
    var downloadStatusObservable = ObservableField<Int>()

    @ColumnInfo var downloadProgress = 0

    @Ignore
    var downloadProgressObservable = ObservableField<Int>()

    /**
     * The zip path is stored next to unzipPath. getMusicPlayDataSource reads only unzipPath.
     */
    @ColumnInfo var zipPath = ""

    /**
     * The root that SongFileUtils uses to find the local accompaniment and pitch files in
     * getMusicPlayDataSource.
     */
    @ColumnInfo var unzipPath = ""

    @ColumnInfo var insertTime: Long = 0


    /**
     * This and the next three ObservableFields are UI state. None of them is stored or parceled,
     * and only copyObject carries their values to another instance.
     */
    @Ignore
    var isChecked = ObservableField(false)

    @Ignore
    var playState = ObservableField(0)

    @Ignore
    var playProgress = ObservableField(0)

    @Ignore
    var playBuffering = ObservableField(false)

    /**
     * The play and download timestamps, up to downloadTimeAccumulation, are ignored by Room but
     * written to the Parcel. They survive passing between components but not a database round
     * trip.
     */
    @Ignore
    var playStartTime: Long = 0

    @Ignore
    var playEndTime: Long = 0

    @Ignore
    var downloadStartTime: Long = 0

    @Ignore
    var downloadEndTime: Long = 0

    @Ignore
    var downloadTimeAccumulation: Long = 0

    @Ignore
    var showHomeEditFragmentBoolean = ObservableField(false)

    /**
     * Carried through the Parcel as a byte and copied by copyObject, but never stored by Room.
     */
    @Ignore
    var isValid: Boolean = true

    /**
     * Returns the stored string when it is non-empty. Otherwise it builds the string from singers
     * and writes it back into singerNameListString. Because of that write-back, reading this
     * property can change what equals, hashCode, Room and the Parcel later see. Example: names
     * "A", "" and "B" give "A,B".
     */
    val singerNameList: String
        get() {
            if (!TextUtils.isEmpty(singerNameListString)) {
                return singerNameListString
            }
            //拼接歌手名
            val builder = StringBuilder()
            if (singers.isNotEmpty()) {
                // Empty names are skipped, and a comma separates the names that are kept.
                for (i in 0..singers.size - 1) {
                    if (!TextUtils.isEmpty(singers[i].name)) {
                        if (builder.isNotEmpty()) {
                            builder.append(",")
                        }
                        builder.append(singers[i].name)
                    }
                }
                // The built string is only assigned when singers is non-empty; if every name is
                // empty, the result is an empty string at this point.
                singerNameListString = builder.toString()
            }

            // With no singers or only empty names, the fallback "unknown" is stored, so later
            // calls return it straight away.
            if (TextUtils.isEmpty(singerNameListString)) {
                singerNameListString = "unknown"
            }

            return singerNameListString
        }

    /**
     * Reads the constructor properties in exactly the order writeToParcel writes them. Any change
     * to one side must be mirrored on the other, or every later value is read from the wrong
     * position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArray(Singer.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
        // Body fields are read after all constructor values, in the same order as the tail of
        // writeToParcel. Any non-zero byte counts as true.
        shouldAddToDownloadQueue = parcel.readByte() != 0.toByte()
        cachingDownloadStatus = parcel.readInt()
        downloadStatus = parcel.readInt()
        downloadProgress = parcel.readInt()
        zipPath = parcel.readString()
        unzipPath = parcel.readString()
        insertTime = parcel.readLong()
        playStartTime = parcel.readLong()
        playEndTime = parcel.readLong()
        downloadStartTime = parcel.readLong()
        downloadEndTime = parcel.readLong()
        downloadTimeAccumulation = parcel.readLong()
        isValid = parcel.readByte() != 0.toByte()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the constructor properties in declaration order, then the body fields. The
     * ObservableFields are not written, so receivers get fresh, empty observables.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(acpId)
        parcel.writeString(coverUrl)
        parcel.writeString(songName)
        // Paired with createTypedArray(Singer.CREATOR) in the Parcel constructor, so each singer
        // is written through Singer.writeToParcel.
        parcel.writeTypedArray(singers, flags)
        parcel.writeString(singerNameListString)
        parcel.writeString(lyricUrl)
        parcel.writeString(oriSongUrl)
        parcel.writeString(pitchUrl)
        parcel.writeInt(bitrate)
        parcel.writeInt(duration)
        parcel.writeLong(size)
        parcel.writeString(album)
        parcel.writeLong(publishYear)
        parcel.writeInt(genre)
        parcel.writeInt(score)
        parcel.writeInt(level)
        parcel.writeInt(area)
        parcel.writeInt(language)
        parcel.writeInt(award)
        parcel.writeInt(quality)
        parcel.writeInt(origin)
        parcel.writeString(acpUrl)
        parcel.writeLong(acpFileSize)
        parcel.writeLong(oriUid)
        parcel.writeString(resZipUrl)
        parcel.writeString(resZipMd5)
        parcel.writeString(accompanimentFilePath)
        parcel.writeString(pitchFilePath)
        parcel.writeString(originalFilePath)
        parcel.writeString(oriUserName)
        parcel.writeString(defaultSoundEffect)
        parcel.writeString(resZipUrlV2)
        parcel.writeString(resZipMd5V2)
        parcel.writeString(resZipUrlV3)
        parcel.writeString(resZipMd5V3)
        parcel.writeString(oriSongAacUrl)
        // Booleans are stored as the byte 1 or 0 and are decoded by the non-zero checks in the
        // Parcel constructor.
        parcel.writeByte(if (shouldAddToDownloadQueue) 1 else 0)
        parcel.writeInt(cachingDownloadStatus)
        parcel.writeInt(downloadStatus)
        parcel.writeInt(downloadProgress)
        parcel.writeString(zipPath)
        parcel.writeString(unzipPath)
        parcel.writeLong(insertTime)
        parcel.writeLong(playStartTime)
        parcel.writeLong(playEndTime)
        parcel.writeLong(downloadStartTime)
        parcel.writeLong(downloadEndTime)
        parcel.writeLong(downloadTimeAccumulation)
        parcel.writeByte(if (isValid) 1 else 0)
    }

    /**
     * A parcelable singer entry. Its custom equals and hashCode decide how
     * HomeAccompanimentInfo.equals compares the singers arrays.
     */
    data class Singer(
        var singerId: Long = -1,
        var name: String = "",
        var avatarUrl: String = "",
        var type: Int = 0,
        var area: Int = 0,
        var language: Int = 0,
        var yob: String = "",
        var origin: Int = 0,
        var award: Int = 0
    ) : Parcelable {
        /**
         * Reads the fields in the same order that Singer.writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(singerId)
            parcel.writeString(name)
            parcel.writeString(avatarUrl)
            parcel.writeInt(type)
            parcel.writeInt(area)
            parcel.writeInt(language)
            parcel.writeString(yob)
            parcel.writeInt(origin)
            parcel.writeInt(award)
        }

        /**
         * Only singerId, name and type take part in the comparison. Two singers that differ only
         * in avatarUrl, area, language, yob, origin or award are equal, so such differences do not
         * affect the outer equals either.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }

            return if (other is Singer) {
                singerId == other.singerId && name == other.name && type == other.type
            } else {
                false
            }

        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Uses singerId and name, both of which equals compares, so equal singers always get equal
         * hash codes. type is left out, which is allowed because it only adds collisions.
         */
        override fun hashCode(): Int {
            return singerId.hashCode() + name.hashCode()
        }

        override fun toString(): String {
            return "Singer(singerId=$singerId, name=$name, avatarUrl=$avatarUrl, type=$type, area=$area, language=$language, yob=$yob, origin=$origin, award=$award)"
        }

        /**
         * A named companion object, so CREATOR is visible to Parcel.createTypedArray as used in
         * the outer Parcel constructor.
         */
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
     * Prefers the V3 URL, then V2, then the base URL, checking only for emptiness. Example: V3
     * empty and V2 set gives resZipUrlV2, even if resZipUrl is also set.
     */
    val zipUrl: String get() {
        return when {
            !TextUtils.isEmpty(resZipUrlV3) -> resZipUrlV3
            !TextUtils.isEmpty(resZipUrlV2) -> resZipUrlV2
            else -> resZipUrl
        }
    }

    /**
     * Chooses the MD5 by which URL is non-empty, not by whether the MD5 itself is empty, so it
     * always belongs to the same version that zipUrl returns. Example: V3 URL empty and V2 URL set
     * gives resZipMd5V2, even when that MD5 is empty.
     */
    val zipMd5: String get() {
        return when {
            !TextUtils.isEmpty(resZipUrlV3) -> resZipMd5V3
            !TextUtils.isEmpty(resZipUrlV2) -> resZipMd5V2
            else -> resZipMd5
        }
    }

    /**
     * Uses the AAC URL whenever it is non-empty and falls back to oriSongUrl, which may also be
     * empty.
     */
    val originalSongDownloadUrl: String get() {
        return if (!TextUtils.isEmpty(oriSongAacUrl)) oriSongAacUrl else oriSongUrl
    }

    val formattedFileSize: String get() {
        return FileUtil.formatFileSize(acpFileSize)
    }

    /**
     * Built from acpId alone. Example: acpId 42 gives "Record-42", and the default -1 gives
     * "Record--1".
     */
    val downloadKey: String get() {
        return "Record-$acpId"
    }

    companion object CREATOR : Parcelable.Creator<HomeAccompanimentInfo> {
        override fun createFromParcel(parcel: Parcel): HomeAccompanimentInfo {
            return HomeAccompanimentInfo(parcel)
        }

        override fun newArray(size: Int): Array<HomeAccompanimentInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * SOURCE retention means the compiler drops this annotation, so it is not in the compiled
     * class or visible through reflection.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SourceOnlyAnnotation()

    /**
     * Never returns null. The order is: local accompaniment file under unzipPath, local pitch
     * file, oriSongUrl, acpUrl, and finally an HttpSource with an empty URL.
     */
    fun getMusicPlayDataSource(extra: Int = 0): DataSource {
        var dataSource: DataSource? = null

        /**
         * These locals shadow the stored accompanimentFilePath and pitchFilePath properties. The
         * paths come from unzipPath on every call, and the stored fields are not read here.
         */
        val accompanimentFilePath = SongFileUtils.getAccompanimentPath(unzipPath)
        val pitchFilePath = SongFileUtils.getPitchPath(unzipPath)

        val accompanimentFile = File(accompanimentFilePath)
        val pitchFile = File(pitchFilePath)

        /**
         * The isFile check rejects a directory that has the expected name. Local files win over
         * any URL, and the accompaniment file wins over the pitch file.
         */
        if (accompanimentFile.exists() && accompanimentFile.isFile) {
            dataSource = FileSource(accompanimentFilePath,
                acpId.toString(), songName, singerNameList, duration)
        }
        else if (pitchFile.exists() && pitchFile.isFile) {
            dataSource = FileSource(pitchFilePath,
                acpId.toString(), songName, singerNameList, duration)
        }
        else if (!TextUtils.isEmpty(oriSongUrl)) {
            dataSource = HttpSource(oriSongUrl,
                acpId.toString(), songName, singerNameList, duration)
        }
        else if (!TextUtils.isEmpty(acpUrl)) {
            dataSource = HttpSource(acpUrl,
                acpId.toString(), songName, singerNameList, duration)
        }

        /**
         * Reached only when neither file exists and both oriSongUrl and acpUrl are empty. The
         * result still carries the id, name, singers and duration, but its URL is empty.
         */
        if (dataSource == null) {
            dataSource = HttpSource(String.emptyText(),
                acpId.toString(), songName, singerNameList, duration)
        }

        /**
         * With the default extra of 0, or any negative value, no EXTRA_FROM entry is added. The
         * cover URL is always added, even when empty.
         */
        if (extra > 0) {
            dataSource.fillExtra(Pair("EXTRA_FROM", extra.toString()))
        }
        dataSource.fillExtra(Pair("EXTRA_COVER_URL", coverUrl))

        /**
         * The file checks run again here. The value is "2" when a local accompaniment file exists
         * or oriSongUrl is non-empty, and "1" otherwise. So a source built from the pitch file or
         * from acpUrl, or the empty fallback, gets "1". Example: only the pitch file present and
         * oriSongUrl empty gives a FileSource on the pitch file with EXTRA "1".
         */
        if ((accompanimentFile.exists() && accompanimentFile.isFile) || !TextUtils.isEmpty(oriSongUrl)) {
            dataSource.fillExtra(Pair("EXTRA", 2.toString()))
        } else {
            dataSource.fillExtra(Pair("EXTRA", 1.toString()))
        }

        return dataSource
    }

    override fun toString(): String {
        return "HomeAccompanimentInfo(acpId=$acpId, coverUrl='$coverUrl', songName='$songName', singers=$singers, singerNameListString='$singerNameListString', lyricUrl='$lyricUrl', oriSongUrl='$oriSongUrl', pitchUrl='$pitchUrl', bitrate=$bitrate, duration=$duration, size=$size, album='$album', publishYear=$publishYear, genre=$genre, score=$score, level=$level, area=$area, language=$language, award=$award, quality=$quality, origin=$origin, acpUrl='$acpUrl', acpFileSize=$acpFileSize, oriUid=$oriUid, resZipUrl='$resZipUrl', resZipMd5='$resZipMd5', accompanimentFilePath='$accompanimentFilePath', pitchFilePath='$pitchFilePath', originalFilePath='$originalFilePath', shouldAddToDownloadQueue=$shouldAddToDownloadQueue, cachingDownloadStatus=$cachingDownloadStatus, downloadStatus=$downloadStatus, downloadStatusObservable=$downloadStatusObservable, downloadProgress=$downloadProgress, downloadProgressObservable=$downloadProgressObservable, zipPath='$zipPath', unzipPath='$unzipPath' resZipUrlV2=$resZipUrlV2, resZipMd5V2='$resZipMd5V2', oriSongAacUrl='$oriSongAacUrl,)"
    }

    /**
     * copy() carries only the constructor properties, so each body field is set by hand. The copy
     * keeps its own ObservableField instances and only receives their current values, so observers
     * of the original are not notified by changes to the copy.
     */
    fun copyObject(): HomeAccompanimentInfo {
        val accompanimentInfo: HomeAccompanimentInfo = this.copy()
        accompanimentInfo.shouldAddToDownloadQueue = this.shouldAddToDownloadQueue
        accompanimentInfo.cachingDownloadStatus = this.cachingDownloadStatus
        accompanimentInfo.downloadStatus = this.downloadStatus
        // A null observable value becomes 81, the same as the initial downloadStatus, and a null
        // progress becomes 0.
        accompanimentInfo.downloadStatusObservable.set(this.downloadStatusObservable.get() ?: 81)
        accompanimentInfo.downloadProgress = this.downloadProgress
        accompanimentInfo.downloadProgressObservable.set(this.downloadProgressObservable.get() ?: 0)
        accompanimentInfo.zipPath = this.zipPath
        accompanimentInfo.unzipPath = this.unzipPath
        accompanimentInfo.insertTime = this.insertTime
        accompanimentInfo.isChecked.set(this.isChecked.get())
        accompanimentInfo.playState.set(this.playState.get())
        accompanimentInfo.playProgress.set(this.playProgress.get())
        accompanimentInfo.playBuffering.set(this.playBuffering.get())
        accompanimentInfo.playStartTime = this.playStartTime
        accompanimentInfo.playEndTime = this.playEndTime
        accompanimentInfo.downloadStartTime = this.downloadStartTime
        accompanimentInfo.downloadEndTime = this.downloadEndTime
        accompanimentInfo.downloadTimeAccumulation = this.downloadTimeAccumulation
        accompanimentInfo.showHomeEditFragmentBoolean.set(this.showHomeEditFragmentBoolean.get())
        accompanimentInfo.isValid = this.isValid

        accompanimentInfo.resZipUrlV2 = this.resZipUrlV2
        accompanimentInfo.resZipMd5V2 = this.resZipMd5V2
        accompanimentInfo.resZipUrlV3 = this.resZipUrlV3
        accompanimentInfo.resZipMd5V3 = this.resZipMd5V3
        accompanimentInfo.oriSongAacUrl = this.oriSongAacUrl

        return accompanimentInfo
    }

    /**
     * Compares only the constructor properties. Download, play and UI state are ignored, so the
     * same track in different download states is still equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is HomeAccompanimentInfo) return false

        if (acpId != other.acpId) return false
        if (coverUrl != other.coverUrl) return false
        if (songName != other.songName) return false
        // contentEquals compares the arrays element by element through Singer.equals, whereas the
        // generated data-class equals would compare the arrays by reference.
        if (!(singers contentEquals other.singers)) return false
        if (singerNameListString != other.singerNameListString) return false
        if (lyricUrl != other.lyricUrl) return false
        if (oriSongUrl != other.oriSongUrl) return false
        if (pitchUrl != other.pitchUrl) return false
        if (bitrate != other.bitrate) return false
        if (duration != other.duration) return false
        if (size != other.size) return false
        if (album != other.album) return false
        if (publishYear != other.publishYear) return false
        if (genre != other.genre) return false
        if (score != other.score) return false
        if (level != other.level) return false
        if (area != other.area) return false
        if (language != other.language) return false
        if (award != other.award) return false
        if (quality != other.quality) return false
        if (origin != other.origin) return false
        if (acpUrl != other.acpUrl) return false
        if (acpFileSize != other.acpFileSize) return false
        if (oriUid != other.oriUid) return false
        if (resZipUrl != other.resZipUrl) return false
        if (resZipMd5 != other.resZipMd5) return false
        if (accompanimentFilePath != other.accompanimentFilePath) return false
        if (pitchFilePath != other.pitchFilePath) return false
        if (originalFilePath != other.originalFilePath) return false
        if (oriUserName != other.oriUserName) return false
        if (defaultSoundEffect != other.defaultSoundEffect) return false
        if (resZipUrlV2 != other.resZipUrlV2) return false
        if (resZipMd5V2 != other.resZipMd5V2) return false
        if (resZipUrlV3 != other.resZipUrlV3) return false
        if (resZipMd5V3 != other.resZipMd5V3) return false
        if (oriSongAacUrl != other.oriSongAacUrl) return false

        return true
    }

    /**
     * Hashes the same constructor properties that equals compares, using the usual multiply-by-31
     * pattern. Int fields are added directly, and singers uses contentHashCode to match
     * contentEquals.
     */
    override fun hashCode(): Int {
        var result = acpId.hashCode()
        result = 31 * result + coverUrl.hashCode()
        result = 31 * result + songName.hashCode()
        result = 31 * result + singers.contentHashCode()
        result = 31 * result + singerNameListString.hashCode()
        result = 31 * result + lyricUrl.hashCode()
        result = 31 * result + oriSongUrl.hashCode()
        result = 31 * result + pitchUrl.hashCode()
        result = 31 * result + bitrate
        result = 31 * result + duration
        result = 31 * result + size.hashCode()
        result = 31 * result + album.hashCode()
        result = 31 * result + publishYear.hashCode()
        result = 31 * result + genre
        result = 31 * result + score
        result = 31 * result + level
        result = 31 * result + area
        result = 31 * result + language
        result = 31 * result + award
        result = 31 * result + quality
        result = 31 * result + origin
        result = 31 * result + acpUrl.hashCode()
        result = 31 * result + acpFileSize.hashCode()
        result = 31 * result + oriUid.hashCode()
        result = 31 * result + resZipUrl.hashCode()
        result = 31 * result + resZipMd5.hashCode()
        result = 31 * result + accompanimentFilePath.hashCode()
        result = 31 * result + pitchFilePath.hashCode()
        result = 31 * result + originalFilePath.hashCode()
        result = 31 * result + oriUserName.hashCode()
        result = 31 * result + defaultSoundEffect.hashCode()
        result = 31 * result + resZipUrlV2.hashCode()
        result = 31 * result + resZipMd5V2.hashCode()
        result = 31 * result + resZipUrlV3.hashCode()
        result = 31 * result + resZipMd5V3.hashCode()
        result = 31 * result + oriSongAacUrl.hashCode()

        return result
    }
}
