/*
 * Callback contract that receives a loaded result of type T, or a failure with no details.
 */
package tv.athena.imageloader.api

/**
 * <p> 给调用者结果反馈
 */
interface IImageCallBack<T : Any> {
    fun onSuccess(value: T)
    fun onFailure()
}
