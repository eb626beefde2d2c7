/*
 * Adapts the callback-style ServiceFacade.sendMessage to RxJava. Each subscription sends funcName
 * with reqMessage to the singing server under the lorvenor service name with an empty string map.
 * It then emits the single response and completes, or emits an error.
 */
package tv.lorvenor.service

import com.google.protobuf.nano.MessageNano
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.Collections
import tv.athena.klog.api.KLog
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageRequest
import tv.athena.service.api.ServiceFacade
import tv.athena.service.api.ServiceFailResult

/**
 * Desc: 对 原生的 发送请求 做适配
 */
internal class SendMessageOnSubscribe<T : MessageNano>(
        private val funcName: String,
        private val reqMessage: MessageNano,
        private val responseType: Class<T>) : ObservableOnSubscribe<T> {


    override fun subscribe(emitter: ObservableEmitter<T>) {
        val emptyMap = Collections.emptyMap<String, String>()
        ServiceFacade.sendMessage(SERVICE_NAME, SINGING_SERVER_NAME, funcName, reqMessage, emptyMap, object : IMessageCallback<T> {

            /**
             * 成功应答时 回调
             */
            override fun onSuccess(response: MessageRequest<T>) {
                KLog.i(TAG, "onMessageSuccess " + funcName)
                emitter.onNext(response.message)
                emitter.onComplete()
            }

            // Gives the facade a new instance of responseType made by its no-argument constructor,
            // so T needs one.
            override fun getResponse(): T {
                return responseType.newInstance()
            }

            /**
             * 发送失败时 回调
             */
            override fun onFail(errorCode: ServiceFailResult, error: Exception?) {

                // error 可能为空
                val nonnullError = error ?: Exception("Error:" + errorCode.resultCode + " Desc: " + errorCode.description)
                // When no exception is given, one is built from the result code and description,
                // so subscribers always receive a non-null error.
                KLog.i(TAG, "onMessageFail " + nonnullError.message)

                emitter.onError(nonnullError)
            }
        })

    }


}
