package tv.athena.service.api

/**
 *解绑的回调接口;
 */
interface IUnbindCallback {
    /**
     * 解绑成功
     * @param serviceName 服务名
     * @param code 返回状态码
     * @param msg 返回信息
     */
    fun onUnbind(serviceName:String,code: Int,msg:String)

    /**
     * 解绑失败
     * @param result 解绑失败的错误信息
     * @param e 异常信息
     */
    fun onFail(result: ServiceFailResult, e: Exception?)
}
