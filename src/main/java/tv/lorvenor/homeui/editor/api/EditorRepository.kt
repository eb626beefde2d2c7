/*
 * Exposes the editor endpoints through a singleton repository that forwards each call unchanged to
 * the api instance provided by BaseDataRepository. The repository gives its base class a
 * production host, a test host and the EditorApi interface. Each method returns the Retrofit
 * Observable without subscribing, so the caller picks threads and handles errors.
 */
package tv.lorvenor.homeui.editor.api

import io.reactivex.Observable

import okhttp3.MultipartBody

import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.homeui.editor.userInfo.userData.NicknameCheckScore
import tv.lorvenor.homeui.editor.userInfo.userData.RequestScore
import tv.lorvenor.homeui.editor.userInfo.userData.uploadFileScore

object EditorRepository : BaseDataRepository<EditorApi>() {
    override fun getEnvHost(): EnvHost {
      // Hosts for the production and developer environments
      return object : EnvHost {
        /**
         * Both hosts are read from ServerUrls each time the method is called rather than stored.
         */
        override fun productHost(): String = ServerUrls.getProdBaseUrl()
        override fun developerHost(): String = ServerUrls.getTestBaseUrl()
      }
    }

    override fun getApiClass(): Class<EditorApi> {
      return EditorApi::class.java
    }


    // Function for updating user information
    /**
     * See [EditorApi.updateUserInfo]
     */
    fun updateUserInfo(
        nickname: String,
        hdAvatarUrl: String,
        token: String
    ): Observable<RequestScore> {
        // The token argument becomes the sign query parameter of the request.
        return api.updateUserInfo(nickname, hdAvatarUrl, token)
    }

  /**
   * See [EditorApi.uploadFile]
   */
  fun uploadFile(
    file: MultipartBody.Part,
    extension: MultipartBody.Part,
    prefix: MultipartBody.Part
  ): Observable<uploadFileScore> {
    return api.uploadFile(file, extension, prefix)
  }

    /**
     * See [EditorApi.checkNickName]
     */
    fun checkNickName(
        nickname: String,
        token: String
    ): Observable<NicknameCheckScore> = api.checkNickName(nickname, token)
}
