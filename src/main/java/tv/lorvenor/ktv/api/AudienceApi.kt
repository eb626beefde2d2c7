/*
 * Retrofit interface with one GET call that returns a room's AudienceList, sending the sign token
 * and rid as query parameters.
 */
package tv.lorvenor.ktv.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tv.lorvenor.ktv.data.AudienceList

interface AudienceApi {

    @GET("/lorvenor-singing/ktv-room/listAudiencesAndMicReq")
    fun listAudiencesAndMicReq(@Query("sign") token: String, @Query("rid") rid: Long): Observable<AudienceList>
}
