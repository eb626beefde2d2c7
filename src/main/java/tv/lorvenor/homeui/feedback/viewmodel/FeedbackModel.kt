/*
 * Sends a song feedback report and publishes whether it worked. submitFeedback starts a coroutine
 * on the default dispatcher, which calls reqSubmitAwait. That builds a fresh HTTP service, with a
 * base URL chosen by the environment setting, and calls ReportApi.submitSong with the user id and
 * hdid. The boolean outcome is then posted to submitResult on the UI dispatcher for observers.
 */
package tv.lorvenor.homeui.feedback.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.hiido.api.IHiidoService
import tv.athena.http.api.IHttpService
import tv.athena.httpadapter.ResponseAdapterFactory
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import tv.lorvenor.homeui.feedback.api.ReportApi
import tv.lorvenor.homeui.search.viewmodel.ObjectEntity

class FeedbackModel : ViewModel() {

    /**
     * Holds true only when the server answers with code 0, and false for any other code or any
     * failure. It is set from the UI dispatcher.
     */
    val submitResult = MutableLiveData<Boolean>()

    internal suspend fun reqSubmitAwait(songName: String, songer: String): Boolean {
        return try {
            // Failures while building the request, including an empty result behind the !! service
            // lookups, land in the catch below along with network errors, so the caller gets
            // false.
            val booleanBaseResponse = reqSubmit(songName, songer).await()
            booleanBaseResponse.code == 0
        } catch (t: Throwable) {
            KLog.error("FeedbackModel", "reqSubmitAwait", t)
            false
        }
    }

    fun submitFeedback(songName: String, singerName: String?) {
        launch {
            // A null singer is sent as an empty string.
            val result = reqSubmitAwait(songName, singerName ?: "")

            launch(UI) { submitResult.value = result }
        }
    }

    private fun reqSubmit(songName: String, songer: String): Deferred<ObjectEntity> {
        KLog.info("FeedbackModel", "hdid:" + hdid)
        return createHttpService()
                .create(ReportApi::class.java)
                .submitSong(songName, songer, getFeedbackType(), AccountManager.getUserId(), hdid)
    }

    private val hdid: String
        get() = ServiceLocator.getService(IHiidoService::class.java)!!
                .getHdid()


    private fun createHttpService(): IHttpService {
        val baseUrl = if (EnvSetting.getEnv() === EnvSetting.Product) {
            ServerUrls.getProdBaseUrl()
        } else {
            ServerUrls.getTestBaseUrl()
        }

        return ServiceLocator.getService(IHttpService::class.java)!!.getConfig()
                .addAdapterFactory(ResponseAdapterFactory.create())
                .putConfig("base.url", baseUrl)
                .build()
    }

    /**
     * 反馈类型，现在固定为 0
     */
    private fun getFeedbackType() = 0

}
