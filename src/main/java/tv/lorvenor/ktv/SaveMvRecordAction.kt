/*
 * Saves a finished MV recording as a local song. It copies the recorded file into the Save
 * subfolder, inserts a LocalSongInfo row built from the event's MvInfo into the home database, and
 * reports a stats event. Through invoke, it runs as a coroutine block whose Boolean result says
 * whether the save happened. It returns false only when the record file is missing; failures
 * thrown along the way propagate to the caller.
 */
package tv.lorvenor.ktv

import com.yy.hiidostatis.api.HiidoSDK
import kotlinx.coroutines.experimental.CoroutineScope
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.ktv.event.SaveMvRecordEvent
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.utils.KtvStatsProperty
import java.io.File

class SaveMvRecordAction(val event: SaveMvRecordEvent) : (CoroutineScope) -> Boolean {
    override fun invoke(scope: CoroutineScope): Boolean {
        return onSaveRecordEvent()
    }

    fun onSaveRecordEvent(): Boolean {
        var recordFile = File(event.recordFilePath)
        if (!recordFile.exists()) {
            return false
        }
        // 保存到本地歌曲列表
        val target = File(BasicConfig.getInstance().getLorvenorSubDir("Save"), recordFile.name)
        // From here on the row describes the copy: its path and size are taken from target, not
        // from the original recording.
        FileUtil.copyFile(recordFile, target)
        val mv: MvInfo = event.mvInfo
        val song: LocalSongInfo = LocalSongInfo()
        song.userId = AccountManager.getUserId()
        // The same mvId fills both musicId, converted to Int, and acpId, converted to Long.
        song.musicId = mv.mvId.toInt()
        song.acpId = mv.mvId.toLong()
        song.musicName = mv.songName
        song.musicSinger = mv.singerNameListString
        song.musicCover = mv.coverUrl
        song.score = 0
        song.saveTime = System.currentTimeMillis()
        song.mixedFilePath = target.absolutePath
        song.size = FileUtil.getFileLength(target)
        song.duration = event.recordDuring.toLong()
        song.type = 2
        // The id returned by the insert is stored back on song, so the log line below includes it.
        song.songId = AppDatabaseBuilder.getInstance(AppContext.getContext()).homeDao.insert(song).toInt()
        var property = KtvStatsProperty.buildProperty()
        property.putString("key3", mv.mvId.toString())
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7016", "0161", property)
        KLog.d("KtvRoomManager", "saveToLocalSong end $song")
        return true
    }
}
