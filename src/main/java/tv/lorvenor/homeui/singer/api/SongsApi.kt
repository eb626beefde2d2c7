/*
 * Declares the GET endpoint that lists one singer's songs by singerId, resolved against the base
 * URL registered as "base.url" and returned as a Deferred SongsEntity.
 */
package tv.lorvenor.homeui.singer.api

import kotlinx.coroutines.experimental.Deferred
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParam
import tv.lorvenor.homeui.song.viewmodel.SongsEntity

interface SongsApi {

    /**
     * 获取歌手的歌曲列表
     */
    @Get("base.url", name = "/lorvenor-accompaniment/accompaniment/listBySingerId")
    fun getSongsBySingerId(@GetParam("singerId") singerId: Long): Deferred<SongsEntity>
}
