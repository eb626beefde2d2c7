/*
 * The host-side operations that JavaScript module methods use. UiModule uses getActivity to reach
 * services, runs setNavigationBar on the UI thread, and calls enablePullRefresh. Methods that take
 * an IJSCallback are expected to reply through that callback.
 */
package tv.lorvenor.webview.api

import android.app.Activity
import tv.lorvenor.webview.api.IJsApiModule.IJSCallback

/**
 * @Description 本地方法暴露给javacript 方法 调用了 根据方法调用情况 需要提供什么功能
 */

interface IJsSupportWebApi {
    fun hideBackBtn()

    fun showBackBtn()

    fun setNavigationBarAppearance(jsonParse: String, callback: IJSCallback)

    fun setNavigationBar(jsonParse: String, callback: IJSCallback)

    fun setTitleWithBackground(jsonParse: String, callback: IJSCallback)

    fun setNavigationRightButton(jsonParse: String, callback: IJSCallback)

    fun showProgressDialog(msg: String, cancelable: Boolean, style: Int)

    fun hideProgressDialog()

    fun showNobleRightButtonMore()

    fun hideNobleRightButtonMore()

    fun setNavigationBarTitle(title: String)

    /**
     * Module methods cast this Activity to FragmentActivity or use it as a Context.
     */
    fun getActivity(): Activity

    fun enablePullRefresh(enable: Boolean)

    fun onShortCutPayDialog(params: String, call: IJSCallback)

}
