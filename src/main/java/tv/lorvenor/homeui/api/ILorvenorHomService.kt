/*
 * Opens the my-songs screen for a result, or the solo-mode home screen, from an Activity.
 */
package tv.lorvenor.homeui.api

import android.app.Activity

interface ILorvenorHomService {

    /**
     * 启动我的歌曲页面
     */
    fun startMySongActivity(activity: Activity,openType: Int,requestCode: Int)
    /**
     * 启动独唱模式的Home
     */
    fun startSingleHomeActivity(activity: Activity)
}
