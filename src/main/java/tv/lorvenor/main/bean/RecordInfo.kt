/*
 * RecordInfo is a Room entity and a Parcelable that holds one karaoke recording: song details,
 * score, a state code and the paths of its audio and helper files. The constructor parameters are
 * table columns. Most path properties are not stored; each one builds its path on first read,
 * either from unzipDirPath through SongFileUtils or from recordDir, and keeps the result. The init
 * block makes sure every instance has a recording directory before any of these paths are read.
 * fromAccompaniment creates and inserts a record, updateReord and deleteRecord run database work
 * through TaskExecutor, and writeToParcel must stay in step with the Parcel constructor.
 */
package tv.lorvenor.main.bean

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.IntDef
import android.text.TextUtils
import java.io.File
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.homeui.OssImageUrl
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.main.kpi.SongFileUtils
import tv.lorvenor.widget.text.emptyText

/**
 * Because this is a data class, equals, hashCode and copy cover only the constructor columns and
 * skip every body property. recordId starts at 0, which means the row has not been inserted yet.
 * acpId has no default, so every caller must pass it.
 */
@Entity
data class RecordInfo(
        @ColumnInfo
        @PrimaryKey(autoGenerate = true)
        var recordId: Int = 0,
        @ColumnInfo
        var userId: Long = 0,
        @ColumnInfo
        var musicId: Int = 0,                       //歌曲ID
        @ColumnInfo
        var musicName: String = "",                     //歌曲名称
        @ColumnInfo
        var musicSinger: String = "",
        @ColumnInfo
        var recordDuring: Long = 0,                 //歌曲K歌时长
        @ColumnInfo
        var musicCover: String = "",                //歌曲封面
        @ColumnInfo
        var singerAvatar: String = "",
        @ColumnInfo
        var unzipDirPath: String = "",                 //歌曲文件夹路径
        @ColumnInfo
        var musicEffectKey: String = "",               //音效滤镜Key
        @ColumnInfo
        var mixedFilePath: String = "",                  //混响后的文件存放地址
        @ColumnInfo
        var score: Int = 0,                            //获得分数
        @ColumnInfo
        var state: Int = 0,                                 //状态,0 Init,10 singing, 20 tuning, 30 completed, 40 uploaded, 50 published
        @ColumnInfo
        var saveTime: Long = 0,
        @ColumnInfo
        var acpId: Long,
        @ColumnInfo
        var genre: Int = 0,
        @ColumnInfo
        var oriUserName: String = "",
        @ColumnInfo
        var defaultSoundEffect: String = "",
        @ColumnInfo
        var recordDir: String = "",                     //录音目录
        @ColumnInfo
        var recordInstrumentalFilePath: String = ""      //录制时献唱间奏文件
) : Parcelable {

    // None of the three pitch lists is stored in the table or written to a parcel, so they are
    // empty after a reload or unparcel.
    @Ignore
    var recordPitchData: List<PitchData> = arrayListOf()


    @Ignore
    var beautifySoundPitchData: List<PitchData> = arrayListOf()


    @Ignore
    var originSoundPitchData: List<PitchData> = arrayListOf()

    @Ignore
    var lyricFilePath: String = ""
        get() {
            // The path is built only while the field is empty and then kept. A later change to
            // unzipDirPath does not update it; setting the property to "" makes the next read
            // rebuild it. The other SongFileUtils-based paths below work the same way.
            if (TextUtils.isEmpty(field)) {
                field = SongFileUtils.getLyricPath(unzipDirPath)
            }
            return field
        }
        set(value) {
            field = value
        }

    @Ignore
    var instrumentalFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SongFileUtils.getAccompanimentPath(unzipDirPath)
            }
            return field
        }
        set(value) {
            field = value
        }

    @Ignore
    var musicFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SongFileUtils.getSongFilePath(unzipDirPath)
            }
            return field
        }
        set(value) {
            field = value
        }

    @Ignore
    var musicPitchFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SongFileUtils.getPitchPath(unzipDirPath)
            }
            return field
        }
        set(value) {
            field = value
        }
    @Ignore
    var musicAIPitchFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SongFileUtils.getAiPitchPath(unzipDirPath)
            }
            return field
        }
        set(value) {
            field = value
        }

    @Ignore
    var musicAIFeatFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SongFileUtils.getAiFeatPath(unzipDirPath)
            }
            return field
        }
        set(value) {
            field = value
        }
    @Ignore
    var musicAILyricFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SongFileUtils.getAiLyricPath(unzipDirPath)
            }
            return field
        }
        set(value) {
            field = value
        }

    @Ignore
    var oneKeyBeautifyFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                // If recordDir is "/sd/.Record/7-123", the result is
                // "/sd/.Record/7-123/beautified.wav". The derived recordDir paths below follow the
                // same pattern.
                field = "$recordDir/beautified.wav"
            }
            return field
        }
        set(value) {
            field = value
        }

    // Unlike the other derived paths, this one is a table column and is also written to parcels.
    @ColumnInfo
    var denoiseFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = "$recordDir/denoise.wav"
            }
            return field
        }
        set(value) {
            field = value
        }

    /**
     * 音频类型
     * 1：原始录音
     * 2：美化
     * 3：降噪
     */
    @ColumnInfo
    var recordFileType: Int = RECORD_TYPE_ORIGNAL

    /**
     * 录音文件
     */
    @Ignore
    var recordFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = "$recordDir/record.wav"
            }
            return field
        }
        set(value) {
            field = value
        }
    /**
     * 录音备份文件
     */
    @Ignore
    var recordBakFilePath: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = "$recordDir/record_bak.wav"
            }
            return field
        }
        set(value) {
            field = value
        }

    // This is a source-only lint marker that limits an Int to the six STATE_ values.
    @IntDef(STATE_INIT, STATE_SINGING, STATE_TUNING, STATE_COMPLETED, STATE_UPLOADED, STATE_PUBLISHED)
    @Retention(AnnotationRetention.SOURCE)
    @MustBeDocumented
    annotation class RecordInfoMarker

    // The companion is named CREATOR so Android can find it as the Parcelable.Creator, and it also
    // holds the constants.
    companion object CREATOR : Parcelable.Creator<RecordInfo> {
        const val STATE_INIT = 0
        const val STATE_SINGING = 10
        const val STATE_TUNING = 20
        const val STATE_COMPLETED = 30
        const val STATE_UPLOADED = 40
        const val STATE_PUBLISHED = 50

        /**
         * 结果类型
         */
        const val RESULT_CANOT_BEAUTIFIED = -1

        /**
         * 结果类型
         */
        const val RESULT_NOT_NEED_BEAUTIFIED = -2

        /**
         * 结果类型
         */
        const val RESULT_INIT = 0


        //---- 录音类型----

        /**
         * 原始录音
         */
        const val RECORD_TYPE_ORIGNAL = 1

        /**
         * 美化录音
         */
        const val RECORD_TYPE_BEAUTIFIED = 2

        /**
         * 降噪录音
         */
        const val RECORD_TYPE_DENOISED = 3

        override fun createFromParcel(parcel: Parcel): RecordInfo {
            return RecordInfo(parcel)
        }

        override fun newArray(size: Int): Array<RecordInfo?> {
            return arrayOfNulls(size)
        }

        /**
         * The constructor's init block runs before the insert, so the recording directory already
         * exists. The insert runs on the calling thread, and the row id it returns becomes
         * recordId, after conversion to Int.
         */
        fun fromAccompaniment(info: HomeAccompanimentInfo): RecordInfo {
            val acpId = info.acpId
            val unzipPath = info.unzipPath
            val recordInfo = RecordInfo(unzipDirPath = unzipPath, acpId = acpId)
            recordInfo.also {
                it.userId = AccountManager.getUserId()
                it.musicCover = info.coverUrl
                it.musicName = info.songName
                it.musicSinger = info.singerNameListString
                it.singerAvatar = info.joinSingerAvatars()
                it.genre = info.genre
                it.oriUserName = info.oriUserName
                it.defaultSoundEffect = info.defaultSoundEffect
                it.recordId = AppDatabaseBuilder.getInstance(AppContext.getContext()).localSongDao.insert(it).toInt()
            }
            return recordInfo
        }

    }

    // Reads must follow the exact order and types of writeToParcel: the twenty constructor fields
    // first, then mBeautifyResult, instrumentalFilePath, recordFileType and denoiseFilePath. A field added on one side without the
    // other shifts every value after it.
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    ) {
        // These reads run after the primary constructor, including its init block, so they
        // overwrite any defaults set there.
        mBeautifyResult = parcel.readInt()
        instrumentalFilePath = parcel.readString()
        recordFileType = parcel.readInt()
        denoiseFilePath = parcel.readString()
    }

    // This field is not stored in the table and travels only through parcels. It starts at 0, the
    // same value as RESULT_INIT.
    @Ignore
    var mBeautifyResult: Int = 0


    /**
     * 录音文件
     * 包括美儿和降噪文件
     */
    val exportRecordFilePath: String

        get() {
            // Any unknown recordFileType falls back to the raw recording. For example, a value of
            // 3 picks denoiseFilePath, which is "<recordDir>/denoise.wav" unless it was set.
            return when (recordFileType) {
                RECORD_TYPE_ORIGNAL -> {
                    recordFilePath
                }
                RECORD_TYPE_BEAUTIFIED -> {
                    oneKeyBeautifyFilePath
                }
                RECORD_TYPE_DENOISED -> {
                    denoiseFilePath
                }
                else -> {
                    recordFilePath
                }
            }
        }

    // This block runs on every construction, including Room loads and unparceling. When recordDir
    // is already filled in, no directory is made. Otherwise it creates "<.Record
    // dir>/<acpId>-<current millis>" and does not check the result of mkdirs. The instrumental
    // default is set afterwards because it depends on recordDir.
    init {
        if (TextUtils.isEmpty(recordDir)) {
            val sdDir = BasicConfig.getInstance().getLorvenorSubDir(".Record")
            val dir = File("$sdDir/$acpId-${System.currentTimeMillis()}")
            dir.mkdirs()
            recordDir = dir.absolutePath
        }
        if (TextUtils.isEmpty(recordInstrumentalFilePath)) {
            recordInstrumentalFilePath = "$recordDir/instrumental.wav"
        }
    }

    fun isValidRecordInfo(): Boolean {
        // The non-short-circuit `and` means both file checks always run, through the lazy path
        // getters. recordId > 0 requires that the row was inserted.
        return (File(recordFilePath).exists()
                and File(instrumentalFilePath).exists()
                and (recordId > 0))
    }

    fun isBeautyFileExists(): Boolean {
        // File.length() returns 0 for a missing file, so this is true only when all three AI files
        // exist and are not empty.
        return File(musicAILyricFilePath).length() > 0
                && File(musicAIPitchFilePath).length() > 0
                && File(musicAIFeatFilePath).length() > 0
    }

    // The work runs on a background task, and any exception goes to the onError log.
    fun deleteRecord(needDeleteDB: Boolean) {
        TaskExecutor.execute {
            if (needDeleteDB) {
                // The row is deleted by primary key and then queried again, so the log prints true
                // when the row is gone.
                AppDatabaseBuilder.getInstance(AppContext.getContext()).localSongDao
                        .delete(this@RecordInfo)
                val record = AppDatabaseBuilder.getInstance(AppContext.getContext()).localSongDao
                        .queryById(this@RecordInfo.recordId)
                KLog.info("RecordInfo", "Delete Record! ${record == null}")
            }
            // The directory is deleted even when needDeleteDB is false. The "record_delete_fail"
            // preference decides this; when it is unset, the default is to delete in
            // non-debuggable builds and keep the files in debuggable ones.
            val deleteRecordDir = SharedPrefsCache.getInstance()!!
                    .getBoolean("record_delete_fail", !BasicConfig.getInstance().isDebuggable)
            if (deleteRecordDir)
                KLog.info("RecordInfo", "Delete Record Dir ${FileUtil.deleteDir(File(recordDir), true)}")
        }.onError {
            KLog.error("RecordInfo", "deleteRecord error", it)
        }.start()
    }

    fun updateReord() {
        // Room matches the update by recordId, so this has an effect only for a record that has
        // already been inserted.
        TaskExecutor.execute {
            AppDatabaseBuilder.getInstance(AppContext.getContext()).localSongDao
                    .update(this@RecordInfo)
        }.onError {
            KLog.error("RecordInfo", "updateReord error", it)
        }.start()
    }

    fun hasSingFile(): Boolean {
        // This checks the song's pitch file under unzipDirPath, not any file of the recording.
        return File(musicPitchFilePath).exists()
    }

    fun getSingerCoverUrl(): String {
        // When there is no singer avatar, the song cover is used instead, passed through
        // compressUrl with the argument 65.
        return if (TextUtils.isEmpty(singerAvatar)) {
            OssImageUrl.compressUrl(musicCover, 65)
        } else {
            singerAvatar
        }
    }

    fun getSingerName(): String {
        // Only the exact string "unknown" is replaced.
        return if (musicSinger == "unknown") {
            String.emptyText()
        } else {
            musicSinger
        }
    }

    // Reading instrumentalFilePath and denoiseFilePath here calls their getters, so the derived
    // paths are written, never an empty value. The other derived paths are not written and are
    // rebuilt on the receiving side.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(recordId)
        parcel.writeLong(userId)
        parcel.writeInt(musicId)
        parcel.writeString(musicName)
        parcel.writeString(musicSinger)
        parcel.writeLong(recordDuring)
        parcel.writeString(musicCover)
        parcel.writeString(singerAvatar)
        parcel.writeString(unzipDirPath)
        parcel.writeString(musicEffectKey)
        parcel.writeString(mixedFilePath)
        parcel.writeInt(score)
        parcel.writeInt(state)
        parcel.writeLong(saveTime)
        parcel.writeLong(acpId)
        parcel.writeInt(genre)
        parcel.writeString(oriUserName)
        parcel.writeString(defaultSoundEffect)
        parcel.writeString(recordDir)
        parcel.writeString(recordInstrumentalFilePath)
        parcel.writeInt(mBeautifyResult)
        parcel.writeString(instrumentalFilePath)
        parcel.writeInt(recordFileType)
        parcel.writeString(denoiseFilePath)
    }

    // No file descriptors are written, so no flags are reported.
    override fun describeContents(): Int {
        return 0
    }

}
