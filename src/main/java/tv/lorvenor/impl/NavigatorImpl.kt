/*
 * Routes navigation requests to the KTV, melody, record and tuning screens and dialogs, mostly by
 * forwarding arguments to their static start or show helpers. Before entering a KTV room or
 * another screen, it asks IKtvBackgroundService through ServiceLocator whether a background room
 * should be reused or left. A SharedPrefsCache flag shows the matching guide only once.
 * openAppWithScheme turns a URL into an Intent and launches it. If that launch fails,
 * tryFallbackUrl takes over, and it may call back into openAppWithScheme for a fallback that is
 * not HTTP.
 */
package tv.lorvenor.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.webkit.WebView
import java.net.URISyntaxException
import tv.athena.annotations.TypeMarker
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.ktv.KtvRoomActivity
import tv.lorvenor.ktv.ui.InputFragment
import tv.lorvenor.ktv.ui.PersonalMaterialDialog
import tv.lorvenor.ktv.yylive.AudioModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordTuningInfo
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.melody.MelodyRoomActivity
import tv.lorvenor.melody.gameover.MelodyGameOverActivity
import tv.lorvenor.melody.matching.MelodyMatchingActivity
import tv.lorvenor.melody.ranking.MelodyRankingActivity
import tv.lorvenor.melody.ui.MatchingGuideDialog
import tv.lorvenor.melody.ui.MelodyPersonalMaterialDialog
import tv.lorvenor.melody.ui.InputFragment as MelodyInputFragment
import tv.lorvenor.record.RecordActivity
import tv.lorvenor.tuning.TuningActivity

@TypeMarker
class NavigatorImpl : INavigator {

    private val logTag = "NavigatorImpl"

    override fun navigateMelodyMatchingActivity(activity: Activity, mode: Int, type: Int) {
        // consumeFirstMatchingGuide clears the flag as it reads it, so the guide dialog is shown
        // only on the first call; the lambda given to the dialog starts matching with the same
        // mode and type.
        if (consumeFirstMatchingGuide()) {
            MatchingGuideDialog(activity) { MelodyMatchingActivity.start(activity, mode, type) }.show()
        } else {
            MelodyMatchingActivity.start(activity, mode, type)
        }
    }

    override fun navigateMelodyGameOverActivity(activity: Activity, gameId: Long) {
        MelodyGameOverActivity.start(activity)
    }

    override fun navigateMelodyRankingActivity(activity: Activity, gameId: Long) {
        MelodyRankingActivity.start(activity)
    }

    override fun navigateInputFragmen(mFragmentManager: FragmentManager, uid: Long?) {
        InputFragment.show(mFragmentManager, uid)
    }

    override fun navigateMelodyInputFragmen(mFragmentManager: FragmentManager, uid: Long?) {
        MelodyInputFragment.showInputFragment(mFragmentManager, uid)
    }

    override fun navigatePersonalMaterialDialogFragment(mFragmentManager: FragmentManager, uid: Long?) {
        PersonalMaterialDialog.show(mFragmentManager, uid)
    }

    /**
     * The two overloads differ only in identifying the user by uid or by a UserInfo object; from
     * and withAt pass through unchanged.
     */
    override fun navigateMelodyPersonalDialogFragment(mFragmentManager: FragmentManager, uid: Long?, from: Int, withAt: Boolean) {
        MelodyPersonalMaterialDialog.show(mFragmentManager, uid, from, withAt);
    }

    override fun navigateMelodyPersonalDialogFragment(mFragmentManager: FragmentManager, info: UserInfo?, from: Int, withAt: Boolean) {
        MelodyPersonalMaterialDialog.show(mFragmentManager, info, from, withAt)
    }

    override fun navigateTuningActivity(activity: Activity, recordInfo: RecordInfo, recordTuningInfo: RecordTuningInfo?) {
        TuningActivity.launch(activity, recordInfo, recordTuningInfo)
    }

    override fun navigateRecordActivity(activity: Activity, recordInfo: RecordInfo, info: HomeAccompanimentInfo?, from: Int) {
        RecordActivity.launch(activity, recordInfo, info, from)
    }

    override fun navigateKtvRoomActivity(activity: Activity, roomId: Long, from: Int) {
        val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
        // enterExist is true only when the service exists, a room runs in the background and its
        // id equals roomId; for example, background room 42 with roomId 42 gives true, while
        // roomId 43 gives false.
        val enterExist = if (ktvBackgroundService != null) {
            ktvBackgroundService.isKtvBackground() && ktvBackgroundService.getRoomId() == roomId
        } else {
            false
        }
        KLog.info(logTag, "navigateKtvRoomActivity activity $activity, rid = $roomId, from = $from, enterExist = $enterExist")
        KtvRoomActivity.start(activity, roomId, from, enterExist)
    }

    override fun navigateKtvRoomActivityByRoomNo(activity: Activity, roomNo: String, from: Int) {
        KLog.info(logTag, "navigateKtvRoomActivityByRoomNo activity $activity, roomNo:$roomNo, type:$from")
        // Passing -1L makes any background or joined room with a different id count as another
        // room, so it is left before the room number is resolved.
        checkRoomState(-1L)
        KtvRoomActivity.startByRoomNo(activity, roomNo, from)
    }

    override fun navigateMelodyRoomActivity(activity: Activity, roomId: Long, from: Int?) {
        KLog.info(logTag, "activity $activity, rid:$roomId")
        MelodyRoomActivity.start(activity, roomId, from)
    }

    override fun navigateActivityCheckIfKtvFloating(activity: Activity?, runnable: (() -> Unit)?) {
        val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
        // With no background room, the runnable runs at once. An owner who has an activity gets a
        // confirm dialog, and only the confirm button leaves the room and runs the runnable;
        // cancel does nothing. An owner without an activity, and any non-owner, leaves the room
        // and runs the runnable right away.
        if (ktvBackgroundService != null && ktvBackgroundService.isKtvBackground()) {
            //当前存在悬浮窗
            if (ServiceLocator.getService(IKtvBackgroundService::class.java)?.isRoomOwner(AccountManager.getUserId()) == true) {
                //当前用户是房主，启动activiy时进行提示；
                activity?.let {
                    //添加启动新的Activity时房间退出检测
                    AlertDialog.Builder(activity, R.style.CommonConfirmDialog)
                            .setMessage(R.string.room_close_dialog)
                            .setPositiveButton(R.string.room_close_dialog_confirm) { _, _ ->
                                ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                                // The runnable is invoked only when it is non-null.
                                runnable?.run {
                                    invoke()
                                }
                            }
                            .setNegativeButton(R.string.room_close_dialog_cancel) { _, _ -> }
                            .show()
                } ?: run {
                    ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                    runnable?.run {
                        invoke()
                    }
                }
            } else {
                ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                runnable?.run {
                    invoke()
                }
            }
        } else {
            runnable?.run {
                invoke()
            }
        }
    }

    /**
     * Marks the current room for leaving when a background room or a joined AudioModel room has an
     * id other than rid. Leaving uses the variant that does not notify the server.
     */
    private fun checkRoomState(rid: Long) {
        KLog.info(logTag, "checkRoom rid = $rid")
        val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
        var needLeaveRoom = false
        if (ktvBackgroundService != null && ktvBackgroundService.isKtvBackground()) {
            val roomId = ServiceLocator.getService(IKtvBackgroundService::class.java)?.getRoomId() //当前在悬浮窗房间Uid
            //如果room不同则关闭房间
            needLeaveRoom = (roomId != rid)
        }
        // This check runs even when nothing is in the background, so a joined audio session in
        // another room is also dropped.
        if (AudioModel.joined && AudioModel.roomId != rid) {
            needLeaveRoom = true
        }
        KLog.info(logTag, "checkRoom needLeaveRoom $needLeaveRoom")
        if (needLeaveRoom) {
            ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoomNotNotifyServer()
        }
    }

    /* Open an app with the url's scheme
     *
     * intent://       Opens your app if it's installed, otherwise goes to fallback URL
     * S.browser_fallback_url Encoded URL which will be opened
     */
    override fun openAppWithScheme(webView: WebView?, activity: Context?, uri: String): Boolean {
        // Returns false without a context or with an empty uri; otherwise it returns true only if
        // an activity starts or a fallback is handled.
        if (activity == null || TextUtils.isEmpty(uri)) {
            return false
        }
        var intent: Intent?
        if (uri.startsWith("intent://")) {
            try {
                val parsed = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
                parsed.addCategory(Intent.CATEGORY_BROWSABLE)
                parsed.component = null
                parsed.selector = null
                // Masks out the four URI-permission grant flags and keeps every other flag from
                // the parsed URI.
                parsed.flags = parsed.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                intent = parsed
            } catch (e: URISyntaxException) {
                KLog.error(logTag, "openAppWithScheme", e)
                intent = createNewTaskIntent(uri)
            }

        } else {
            intent = createNewTaskIntent(uri)
        }
        try {
            // If startActivity throws, for example when no activity handles the intent, a fallback
            // is tried only when a WebView was supplied.
            activity.startActivity(intent)
            return true
        } catch (e: Exception) {
            KLog.error(logTag, "openAppWithScheme", e)
            // Both branches above assign an Intent from parseUri or createNewTaskIntent, and the
            // latter always returns one, so intent is set here.
            return webView?.let { tryFallbackUrl(it, activity, intent!!) }
                    ?: false
        }

    }


    private fun tryFallbackUrl(webView: WebView, activity: Context, intent: Intent): Boolean {
        try {
            val fallbackUrl = intent.getStringExtra("browser_fallback_url")
            if (TextUtils.isEmpty(fallbackUrl)) {
                return false
            } else {
                return if (!fallbackUrl!!.startsWith("http://") && !fallbackUrl.startsWith("https://")) {
                    openAppWithScheme(webView, activity, fallbackUrl)
                } else {
                    webView.loadUrl(fallbackUrl)
                    true
                }
            }
        } catch (e: Exception) {
            // Any exception, including one from the recursive call or from loadUrl, ends in false.
            KLog.error(logTag, "tryFallbackUrl", e)
        }
        return false
    }

    /**
     * Builds an ACTION_VIEW intent for a new task with reset-if-needed and clear-top flags; if
     * Uri.parse throws, the intent is still returned, just without data.
     */
    private fun createNewTaskIntent(url: String): Intent? {
        val i = Intent()
        i.action = Intent.ACTION_VIEW
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        try {
            i.data = Uri.parse(url)
        } catch (e: Exception) {
            KLog.error(logTag, "createNewTaskIntent", e)
        }

        return i
    }

    /**
     * Defaults to true when the key is unset or SharedPrefsCache has no instance, then stores
     * false, so only the first call returns true.
     */
    private fun consumeFirstMatchingGuide(): Boolean {
        val key = "melody_first_matching_guide"
        val value = SharedPrefsCache.getInstance()?.getBoolean(key, true) ?: true
        SharedPrefsCache.getInstance()?.put(key, false)
        return value
    }
}
