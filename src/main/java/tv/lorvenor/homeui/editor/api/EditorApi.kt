/*
 * Declares the Retrofit endpoints for the profile editor: two form-encoded posts that carry a sign
 * query parameter, and one multipart file upload. Each returns an RxJava Observable of its parsed
 * result.
 */
package tv.lorvenor.homeui.editor.api

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

import tv.lorvenor.homeui.editor.userInfo.userData.NicknameCheckScore
import tv.lorvenor.homeui.editor.userInfo.userData.RequestScore
import tv.lorvenor.homeui.editor.userInfo.userData.uploadFileScore

/**
 * The nickName and hdAvatarUrl fields use encoded = true, so Retrofit sends their values without
 * URL-encoding them and callers must pass them already encoded.
 */
interface EditorApi {
  // Retrofit call for updating user information
  @FormUrlEncoded
  @POST("/lorvenor-user/updateUserInfo")
  fun updateUserInfo(
    @Field("nickName", encoded = true) nickname: String,
    @Field("hdAvatarUrl", encoded = true) hdAvatarUrl: String,
    @Query("sign") sign: String,
  ): Observable<RequestScore>

  /**
   * The three parts travel as separate form-data sections of one request, and each part's name
   * comes from its own MultipartBody.Part.
   */
  @Multipart
  @POST("/lorvenor-upload/upload/uploadFile")
  fun uploadFile(
    @Part file: MultipartBody.Part,
    @Part extension: MultipartBody.Part,
    @Part prefix: MultipartBody.Part
  ): Observable<uploadFileScore>


  // Retrofit call for checking nickname availability
  @FormUrlEncoded
  @POST("/lorvenor-user/checkNickName")
  fun checkNickName(
    @Field("nickName", encoded = true) nickname: String,
    @Query("sign") sign: String,
  ): Observable<NicknameCheckScore>
}
