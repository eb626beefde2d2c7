/*
 * Retrofit endpoints for uploads and posts: fetching upload parameters, deleting a post, saving an
 * original recording for a round of a race, and submitting a post or a KTV post by URL. Every call
 * is a GET that also takes a sign query parameter and returns an RxJava Observable, so nothing is
 * sent until it is subscribed.
 */
package tv.lorvenor.homeui.publish

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.homeui.publish.data.UploadParamsRespBean
import tv.lorvenor.homeui.publish.data.VideoInfoUploadRespBean

/**
 * Describe: 上传相关api
 */
interface UploadApi {
    /**
     * count sets how many files the parameters are requested for.
     */
    @GET("/lorvenor-upload/oss/sts")
    fun getUploadParams(@Query(value = "count") videoCount: Int, @Query(value = "sign") apiSign: String): Observable<UploadParamsRespBean>

    @GET("/lorvenor-singing/post/delete")
    fun deletePost(@Query(value = "postId") postId: Long, @Query(value = "sign") apiSign: String): Observable<ApiResponse<Int>>

    /**
     * Takes the uploaded file URL together with the round and room id it belongs to.
     */
    @GET("/lorvenor-singing/melody-race/saveRecognizeOriginal")
    fun saveRecognizeOriginal(@Query(value = "originalUrl") originalUrl: String, @Query(value = "round") round: Int, @Query(value = "rid") rid: Long, @Query(value = "sign") apiSign: String): Observable<VideoInfoUploadRespBean>

    @GET("/lorvenor-singing/post/post")
    fun submitPost(@Query(value = "postUrl") postUrl: String, @Query(value = "acpId") acpId: Long, @Query(value = "postType") postType: Int, @Query(value = "sign") apiSign: String): Observable<VideoInfoUploadRespBean>


    /**
     * Same as submitPost, but keyed by an mvId instead of an acpId.
     */
    @GET("/lorvenor-singing/post/ktv")
    fun submitKtv(@Query(value = "postUrl") postUrl: String, @Query(value = "mvId") mvId: Long, @Query(value = "postType") postType: Int, @Query(value = "sign") apiSign: String): Observable<VideoInfoUploadRespBean>

    companion object
}
