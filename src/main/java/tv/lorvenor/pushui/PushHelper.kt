/*
 * Registers the app with the YYPush push service, reports the device token it gets to HiidoSDK,
 * and passes notification launches on to a listener. init() stores the listener, sets YYPush's log
 * directory from the log service, and reads the push keys from the manifest meta-data. In
 * debuggable builds whose EnvSetting is Developer it also switches to the test address, then
 * initializes YYPush with a TokenCallback and the channel, and finally registers
 * ActivityCallbacks. bind() and unbind() share boundUid: bind stores it, and unbind unbinds
 * whatever uid was last stored.
 */
package tv.lorvenor.pushui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.pushsvc.YYPush
import com.yy.pushsvc.receiver.YYPushKitErrorCodes
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.athena.util.ImmersiveHelper
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting

object PushHelper {
    /**
     * Holds the uid from the latest bind() call; it stays "" until then, and unbind() reads it.
     */
    private var boundUid = ""


    fun bind(uid: String) {
        boundUid = uid
        KLog.info("PushHelper", "bind:$boundUid")
        // bindAccount runs on a TaskExecutor task, not on the caller's thread, and reads boundUid
        // when the task runs.
        TaskExecutor.newTask {
            YYPush.getInstace().bindAccount(boundUid)
        }.start()

    }

    fun unbind() {
        KLog.info("PushHelper", "unbind:$boundUid")
        // Unlike bind(), this runs on the calling thread.
        YYPush.getInstace().unBindAccount(boundUid)
    }

    fun init(pushCallback: PushNotificationListener) {
        // Set before the lifecycle callbacks are registered at the end of init(), so clicks seen
        // by ActivityCallbacks have a listener.
        this.pushCallback = pushCallback

        val logService = ServiceLocator.getService<ILogService>(ILogService::class.java)
        // With no ILogService registered, logPath is null and that null goes to setLogDir.
        val logPath = logService?.getLogDir()
        YYPush.getInstace().setLogDir(logPath)

        KLog.info("PushHelper", "logPath:$logPath")
        val context: Context = AppContext.getContext()

        // GET_META_DATA is needed for appInfo.metaData to be filled in.
        val appInfo =
            context.packageManager.getApplicationInfo(AppContext.getContext().packageName, PackageManager.GET_META_DATA)
        // A missing meta-data key falls back to "" through the elvis operator.
        val xiaoMiAppid = appInfo.metaData.getString("XiaoMiAppid") ?: ""
        val xiaoMiKey = appInfo.metaData.getString("XiaoMiKey") ?: ""
        KLog.info(
            "PushHelper",
            "appKey:" + appInfo.metaData.getInt("appKey") + ",xiaoMiAppid:" + xiaoMiAppid + ",xiaoMiKey:" + xiaoMiKey
        )
        // The test address is chosen only when the build is debuggable and EnvSetting is
        // Developer, and this happens before YYPush.init below.
        if (BasicConfig.getInstance().isDebuggable) {
            if (EnvSetting.current() == EnvSetting.Developer) {
                useTestEnv()
                KLog.info("PushHelper", "is debug")
            }
        }

        val channel = ImmersiveHelper.getChannel(AppContext.getContext())
        YYPush.getInstace().init(AppContext.getContext(), TokenCallback(), xiaoMiAppid, xiaoMiKey, channel)

        registerLifecycleCallbacks()
    }

    fun useTestEnv() {
        YYPush.getInstace().setPushTestEnvIp("push-test.example")
    }

    /**
     * Stays null until init() is called. While it is null, launcher clicks on notifications are
     * dropped.
     */
    var pushCallback: PushNotificationListener? = null
        private set

    private fun registerLifecycleCallbacks() {
        val app = AppContext.getContext() as Application
        // Each init() call registers another instance, so calling init() twice delivers each
        // click twice.
        app.registerActivityLifecycleCallbacks(ActivityCallbacks())
    }

    /**
     * On success, the token is forwarded to HiidoSDK. Failure and the FCM uninstall update are
     * only logged.
     */
    private class TokenCallback : YYPush.IYYPushTokenCallback {
        override fun onSuccess(deviceToken: String?) {
            KLog.info("PushHelper", "onSuccess deviceToken:$deviceToken")
            //监听 推送Token 获得成功
            HiidoSDK.instance().reportPushToken(deviceToken)
        }

        override fun onFailed(code: YYPushKitErrorCodes?) {
            KLog.info("PushHelper", "onFailed:$code")
        }

        override fun onUpdateServerUninstallFcmToken(p0: String?) {
            KLog.info("PushHelper", "onUpdateServerUninstallFcmToken:$p0")
        }
    }



    /**
     * 从launcher启动app时，把推送的msgid和payload交给回调
     */
    class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStarted(p0: Activity) {

        }

        override fun onActivityDestroyed(p0: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, bunle: Bundle?) {

        }

        override fun onActivityStopped(p0: Activity) {

        }

        /**
         * Runs for every created activity. It acts only when the intent action is MAIN and the
         * intent has a "payload" extra. For example, msgid "42" with a payload gives
         * onNotificationClicked(42L, payload, ""). A missing msgid gives 0L, and the third
         * argument is always "".
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            val action = activity.intent?.action
            // Calling equals on the constant gives false for a null action without throwing.
            if (Intent.ACTION_MAIN.equals(action)) {
                val intent = activity.intent
                if (intent != null && intent.hasExtra("payload")) {
                    val msgid = intent.getStringExtra("msgid")?.toLong()
                    val playloadTxt = intent.getStringExtra("payload")
                    pushCallback?.onNotificationClicked(msgid ?: 0L, playloadTxt, "")
                }
            }
        }

        override fun onActivityResumed(activity: Activity) {

        }
    }

}
