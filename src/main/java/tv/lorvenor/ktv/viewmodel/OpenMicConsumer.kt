/*
 * An RxJava Consumer singleton for the success side of an open-mic request. Code 0 is logged as
 * success at info level under SeatRequestViewModel.TAG, and any other code is logged as an error
 * with its code and message.
 */
package tv.lorvenor.ktv.viewmodel

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

internal object OpenMicConsumer : Consumer<ApiResponse<Any>> {

  override fun accept(apiResponse: ApiResponse<Any>) = handleOpenMicResult(apiResponse)

  private fun handleOpenMicResult(apiResponse: ApiResponse<Any>) {
    if (apiResponse.code != 0) {
      KLog.error(SeatRequestViewModel.TAG, "openMic Error，code=${apiResponse.code},message=${apiResponse.message}")
    } else {
      KLog.info(SeatRequestViewModel.TAG, "openMic success")
    }
  }

}
