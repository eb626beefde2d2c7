/*
 * Replays a cached song-deletion message. At run time it casts the event data to
 * RequestedSongChangedRespData and, if IChannelChatApi is found, passes the requester's info and
 * the song name to userDeleteSong.
 */
package tv.lorvenor.ktv.service

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.service.RequestedSongChangedEvent
import tv.lorvenor.main.service.RequestedSongChangedRespData

/**
 * IM资源删除歌曲消息
 */
internal class DeleteSongRunnable(private val event: RequestedSongChangedEvent) : Runnable {

    override fun run() {
        val chatApi = ServiceLocator.getService(IChannelChatApi::class.java)
        chatApi?.userDeleteSong((event.data as RequestedSongChangedRespData).requestUserInfo,
            (event.data as RequestedSongChangedRespData).requestedSong.mv.songName)
    }
}
