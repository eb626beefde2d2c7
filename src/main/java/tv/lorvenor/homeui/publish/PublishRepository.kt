/*
 * Wraps the upload API used for publishing. The repository object picks the production or test
 * base URL through its host class and forwards each call to the API proxy from the base
 * repository. Fetching upload parameters needs an explicit token; every other call uses the auth
 * manager's app token, either as a default or always.
 */
package tv.lorvenor.homeui.publish

import io.reactivex.Observable
import retrofit2.http.Query
import tv.athena.auth.api.AuthManager
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.homeui.publish.data.UploadParamsRespBean
import tv.lorvenor.homeui.publish.data.VideoInfoUploadRespBean

object PublishRepository : BaseDataRepository<UploadApi>() {

  /**
   * Supplies the two base URLs the base repository chooses between, both read from the server URL
   * config.
   */
  class PublishEnvHost : EnvHost {
    override fun productHost(): String {
      return ServerUrls.getProdBaseUrl()
    }

    override fun developerHost(): String {
      return ServerUrls.getTestBaseUrl()
    }
  }

  /**
   * A fresh host object on each call is harmless because it holds no state.
   */
  override fun getEnvHost(): EnvHost = PublishEnvHost()
  override fun getApiClass(): Class<UploadApi> = UploadApi::class.java

  fun fetchUploadParams(@Query("count") count : Int, @Query("sign") otpToken:String) : Observable<UploadParamsRespBean> {
    return api.getUploadParams(count, otpToken)
  }

  /**
   * The sign default is evaluated on each call, so callers that omit it get the current app token.
   */
  fun submitVideoInfo(@Query("postUrl") url : String,
                      @Query("acpId") acpId : Long,
                      @Query("postType") publishType : Int,
                      @Query("sign") otpToken:String = AuthManager.getAppToken("")) : Observable<VideoInfoUploadRespBean> = api.submitPost(url, acpId, publishType, otpToken)

  /**
   * Takes no token; the app token is always sent as the sign.
   */
  fun submitMusicVideoInfo(url: String,
                           acpId: Long,
                           publishType: Int) : Observable<VideoInfoUploadRespBean> = api.submitKtv(url, acpId, publishType, AuthManager.getAppToken(""))
  /**
   * The second argument is sent as the melody id and the third as the type, in that order.
   */
  fun submitMelodyInfo(url: String,
                       melodyId: Int,
                       type: Long) : Observable<VideoInfoUploadRespBean> = api.saveRecognizeOriginal(url, melodyId, type, AuthManager.getAppToken(""))

  fun checkPublishStatus(@Query("postId") postId : Long, @Query("sign") otpToken:String = AuthManager.getAppToken("")) : Observable<ApiResponse<Int>> {
    return api.deletePost(postId, otpToken)
  }
}
