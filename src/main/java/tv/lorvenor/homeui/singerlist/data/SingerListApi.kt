/*
 * Retrofit interface with one GET that fetches singers by language and type, passes the caller's
 * Cache-Control header through, and returns the enveloped list as an RxJava Observable.
 */
package tv.lorvenor.homeui.singerlist.data

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface SingerListApi {
    @GET("/lorvenor-accompaniment/singer/listSingersByCategory")
    fun getSingersByCategory(@Query("language") language: String, @Query("type") category: String, @Header("Cache-Control") cacheControl: String): Observable<BaseResponseDataBean<SingerList>>

    companion object {
    }
}
