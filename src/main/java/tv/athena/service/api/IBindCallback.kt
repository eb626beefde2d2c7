package tv.athena.service.api

/**
 *绑定的回调接口;
 */
interface IBindCallback {
    /**
     * 绑定成功
     *@param info 绑定的回调信息
     */
    fun onBindSuccess(info: ServiceCallInfo)

    /**
     * 绑定失败
     * @param result 错误信息
     * @param e 异常信息
     */
    fun onBindFail(result: ServiceFailResult, e: Exception?)

    /**
     * 返回绑定结果
     * @param uid 绑定的uid
     * @param code 返回状态码
     */
    fun onBind(uid: Long, code: Int, msg: String)
}
