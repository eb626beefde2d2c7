/*
 * Declares one POST call that reports a missing accompaniment by song and singer name and returns
 * a Deferred the caller awaits for the parsed ObjectEntity.
 */
package tv.lorvenor.homeui.feedback.api

import kotlinx.coroutines.experimental.Deferred

import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.PostParam
import tv.lorvenor.homeui.search.viewmodel.ObjectEntity

interface ReportApi {

    /**
     * Callers must pass only the two names; language, reportUid and reportHdid fall back to 0, 0L
     * and "0".
     */
    @Post(value = "base.url", name = "/lorvenor-accompaniment/report/reportAccompaniment")
    fun submitSong(@PostParam(name = "songName") songName: String, // 伴奏名；
                   @PostParam(name = "singerName") singerName: String, // 演唱人
                   @PostParam(name = "language") language: Int = 0,              //语种
                   @PostParam(name = "reportUid") reportUid: Long = 0L,
                   @PostParam(name = "reportHdid") reportHdid: String = "0",
    ): Deferred<ObjectEntity>

}
