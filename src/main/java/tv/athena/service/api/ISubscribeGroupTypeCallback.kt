package tv.athena.service.api

/**
 *Push注册群组类回调
 */
interface ISubscribeGroupTypeCallback {

    /**
     * 注册群组类成功
     */
    fun onSubscribe(serviceName: String, code: Int)

    /**
     * 注册群组类失败
     */
    fun onFail(result: ServiceFailResult, e: java.lang.Exception?)
}
