/*
 * Callback for protobuf nano replies: success delivers a MessageRequest carrying a T message, and
 * failure delivers a ServiceFailResult with an optional exception.
 */
package tv.athena.service.api

import com.google.protobuf.nano.MessageNano

/**
 * 请求回包以MessageRequest类型返回的回调接口
 */
interface IMessageCallback<T : MessageNano> {
    /**
     *请求回包
     */
    public fun onSuccess(msgBack: MessageRequest<T>)

    /**
     * 请求失败
     */
    fun onFail(sdkFail: ServiceFailResult, e: Exception?)

    fun getResponse(): T
}
