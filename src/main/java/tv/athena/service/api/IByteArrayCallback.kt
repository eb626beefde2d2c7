/*
 * Callback for binary replies, where getResponse supplies the IUnPack object of type K.
 */
package tv.athena.service.api

/**
 * 请求回包以ByteArray类型返回的接口
 */
interface IByteArrayCallback<K : IUnPack> {
    fun onSuccess(msgBack: ByteArrayRequest<K>)

    fun onFail(sdkFail: ServiceFailResult, e: java.lang.Exception?)

    fun getResponse(): K
}
