package tv.lorvenor.ktv.api

import io.reactivex.w
import retrofit2.b.f
import retrofit2.b.t
import tv.lorvenor.ktv.data.AudienceList

/**
 * Audience list and mic requests for one room.
 */
interface AudienceApi {

    /**
     * Both audiences and mic requests come back in one AudienceList.
     */
    @f(a = "/lorvenor-singing/ktv-room/listAudiencesAndMicReq")
    fun listAudiencesAndMicReq(@t(a = "sign") token: String, @t(a = "rid") rid: Long): w<AudienceList>
}
