package tv.lorvenor.main.kpi

import android.app.Activity
import android.content.Context
import android.support.v4.app.FragmentManager
import android.webkit.WebView
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordTuningInfo
import tv.lorvenor.main.service.UserInfo

/**
 * Navigation entry points for rooms, recording, tuning, melody game screens and profile dialogs.
 * The AxisBinder in this package binds it to NavigatorImpl. navigateKtvRoomActivity treats a call
 * without from as KTV_FROM_DEFAULT, while navigateMelodyRoomActivity defaults from to null.
 */
interface INavigator {

    /***
     * 导航至麦序房
     */
    fun navigateKtvRoomActivity(activity: Activity, roomId: Long, from: Int = KTV_FROM_DEFAULT)

    /**
     * 导航至麦序房
     */
    fun navigateKtvRoomActivityByRoomNo(activity: Activity, roomNo: String, fromType: Int)

    /**
     * 跳转至录歌页面，并携带录歌参数
     */
    fun navigateRecordActivity(activity: Activity, recordInfo: RecordInfo, accompanimentInfo: HomeAccompanimentInfo?, from: Int)

    /**
     * 跳转声音调校页面
     * @param activity 页面上下文
     * @param recordInfo 录音数据
     * @param tuningInfo 调校数据
     */
    fun navigateTuningActivity(activity: Activity, recordInfo: RecordInfo, tuningInfo: RecordTuningInfo?)

    /**
     * 打开输入框DialogFragment
     */
    fun navigateInputFragmen(fragmentManager: FragmentManager, id: Long?)

    /**
     * 跳转至音游匹配界面
     * @param activity 页面上下文
     * @param mode 匹配模式
     * @param type 歌曲类型
     */
    fun navigateMelodyMatchingActivity(activity: Activity, mode : Int, type : Int)

    /**
     * 跳转至音游房间
     * @param activity 页面上下文
     * @param from 跳转来源
     */
    fun navigateMelodyRoomActivity(activity: Activity, roomId: Long, from : Int? = null)

    /**
     * 跳转至音游排行榜
     * @param activity 页面上下文
     * @param gameId 对局ID
     */
    fun navigateMelodyRankingActivity(activity: Activity, gameId: Long)

    /**
     * 打开个人名片
     * @param fragmentManager FragmentManager实例
     * @param id 用户ID
     * @param from 跳转来源
     * @param withAt 是否展示@按钮
     */
    fun navigateMelodyPersonalDialogFragment(fragmentManager: FragmentManager, id: Long?, from: Int, withAt : Boolean)

    /**
     * 打开个人名片（带用户数据信息）
     * @param fragmentManager FragmentManager实例
     * @param userInfo 用户数据
     * @param from 跳转来源
     * @param withAt 是否展示@按钮
     */
    fun navigateMelodyPersonalDialogFragment(fragmentManager: FragmentManager, userInfo: UserInfo?, from: Int,
                                             withAt : Boolean)

    /**
     * 打开输入框DialogFragment
     */
    fun navigateMelodyInputFragmen(fragmentManager: FragmentManager, id: Long?)

    /**
     * 跳转至音游结束页面
     * @param activity 页面上下文
     * @param gameId 对局ID
     */
    fun navigateMelodyGameOverActivity(activity: Activity, gameId: Long)

    /**
     * 打开讨论区人物名片弹窗
     */
    fun navigatePersonalMaterialDialogFragment(fragmentManager: FragmentManager, id: Long?)


    /**
     * ktv 导航到 webView 的 openAppWithScheme方法
     * 处理js传来的要打开验证页面的地址
     * @param webView 承载 js代码的 webViewContext
     * @param context 使用系统原生startActivity 打开任何第三方页面
     */
    fun openAppWithScheme(webView: WebView?, context: Context?, url: String): Boolean

    /**
     * 在KTV房间中查询是否有 画中画正在显示，如果有的话，切换到原来的ktv房间
     * 如果没有的话，就会创建一个新的房间
     * @param activityIfroomOutOfScreen 当本身activity处于 滑出界面的状态的时候，将activity置于 顶层的时候使用 transparent的activity
     */
    fun navigateActivityCheckIfKtvFloating(activityIfroomOutOfScreen: Activity?, todoKtvCallback: (() -> Unit)?)

    /**
     * ENTER_ROOM_* say how a room is found: by numeric id, room number or password. KTV_FROM_* are
     * a separate set of statistics sources for the from argument. Both sets use the values 1 to 3,
     * so keep them apart.
     */
    companion object {
        // 通过 房间id 到ktv房间 （即麦序房数字id）
        const val ENTER_ROOM_BY_RID = 1
        // 通过 房间编号 到ktv房间 （即麦序房的ano）
        const val ENTER_ROOM_BY_ROOM_NO = 2
        // 通过 密码 到ktv房间 （即麦序房中有密码的房间）
        const val ENTER_ROOM_BY_PASSWORD = 3


        /**
         * 默认的去麦序住
         */
        const val KTV_FROM_DEFAULT = 1
        /**
         * 通知栏回去 麦序住的 统计
         */
        const val KTV_FROM_FLOATINGWINDOW_NOTIFICATION = 2
        /**
         * 画中画点击回去麦序住 的 统计
         */
        const val KTV_FROM_FLOATINGWINDOW = 3

    }
}
