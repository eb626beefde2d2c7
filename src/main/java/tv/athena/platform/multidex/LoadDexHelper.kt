/*
 * Coordinates MultiDex installation on devices below API 21. In the main process, install blocks
 * on LOAD_DEX_LOCK while a LoadDexThread starts activityClass, and resumes once that activity's
 * reply wakes it. A stored preference flag skips this wait on later launches. In a process whose
 * name contains processName, a lifecycle callback runs loadDexInActivity whenever activityClass is
 * created there. loadDexInActivity installs the dex on a background task, replies through the
 * intent's Messenger, then finishes the activity and exits its process.
 */
package tv.athena.platform.multidex

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.support.multidex.MultiDex
import android.text.TextUtils
import android.util.Log
import tv.athena.klog.api.KLog
import tv.athena.util.AppInfoUtils
import tv.athena.util.ProcessUtils
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.taskexecutor.TaskDispatchers
import tv.athena.util.taskexecutor.TaskExecutor

object LoadDexHelper {
    private val TAG = "LoadDexHelper"
    private val MESSENGER_EXTRA_KEY = "LOAD_DEX_MESSAGE"

    /**
     * Shared monitor: waitForLoadDex waits on it, and the handler in LoadDexThread notifies it
     * when the reply arrives.
     */
    private val LOAD_DEX_LOCK = Object()

    /**
     * Lets LoadDexThread store the Messenger under the same key that loadDexInActivity reads.
     */
    val messengerExtraKey: String
        get() = MESSENGER_EXTRA_KEY

    /**
     * Expects the activity's intent to carry a Messenger under MESSENGER_EXTRA_KEY. The install
     * runs off the main thread, and only the reply reaches the waiting process.
     */
    fun loadDexInActivity(activity: Activity) {
        val messenger = activity.intent.getParcelableExtra<Messenger>(MESSENGER_EXTRA_KEY)
        TaskExecutor.create {
            MultiDex.install(activity.applicationContext)
            Log.e(TAG, "MultiDex.install success in process " + Process.myPid())
            // A fresh Message has what 0, which the handler in LoadDexThread treats as success and
            // records.
            val msg = Message()
            messenger.send(msg)
        }.onError {
            Log.e(TAG, "MultiDex.install fail in process " + Process.myPid())
            // what 1 wakes the waiting process without recording the dex as loaded.
            messenger?.send(Message.obtain(null, 1))
            activity.runOnUiThread {
                activity.finish()
                System.exit(0)
            }
        }.observeOn(TaskDispatchers.MAIN).onResponse {
            activity.finish()
            System.exit(0)
        }.execute()
    }

    /**
     * Installs MultiDex below API 21. In the main process it first waits until [activityClass]
     * has loaded the dex, unless that is already recorded as done.
     */
    fun install(application: Application, context: Context?, activityClass: Class<*>, processName: String) {
        if (Build.VERSION.SDK_INT < 21) {
            //只有小于5.0的系统，才需要主动调用MultiDex.install
            if (TextUtils.equals(application.packageName, ProcessUtils.currentProcessName())) {// app主进程
                val instance = SharedPrefsCache.getInstance()
                if (instance != null) {
                    // Once this flag is stored true, later launches skip the wait. If
                    // SharedPrefsCache has no instance, the wait is skipped too.
                    val isLoadDexSuccess = instance.getBoolean(AppInfoUtils.getDexLoadedKey(context!!), false)
                    if (!isLoadDexSuccess) {
                        Log.e(TAG, "waitForSyncLoadDex in process " + Process.myPid())
                        waitForLoadDex(context, activityClass)
                    }
                }
                Log.e(TAG, "MultiDex.install in process " + Process.myPid())
                // Runs after the other process has replied, or at once when the flag is already
                // set.
                MultiDex.install(context)
            } else {
                // 非主进程
                if (isInProcess(processName) && activityClass != LoadDexActivity::class.java) {
                    // load the dex once activityClass is created in this process
                    application.registerActivityLifecycleCallbacks(LifecycleCallbacks(activityClass))
                }
                Log.e(TAG, "MultiDex.install in process " + Process.myPid())
                MultiDex.install(context)
            }
        }
    }

    /**
     * Blocks the calling thread until the handler notifies LOAD_DEX_LOCK. An interrupt is only
     * logged, and the method carries on.
     */
    private fun waitForLoadDex(context: Context?, activityClass: Class<*>) {
        val thread = LoadDexThread(context, activityClass, LOAD_DEX_LOCK)
        thread.start()
        synchronized(LOAD_DEX_LOCK) {
            try {
                Log.e(TAG, "mLoadDexLock.wait() in process " + Process.myPid())
                LOAD_DEX_LOCK.wait()
            } catch (e: InterruptedException) {
                KLog.error(TAG, e.toString())
            }

        }
        Log.e(TAG, "mLoadDexLock notify in process " + Process.myPid())
        // Ends Looper.loop on the helper thread so that thread can finish once the reply has been
        // handled.
        thread.quitLooper()
    }

    /**
     * Substring match: processName ":remote" matches "com.app:remote". A null current name gives
     * false.
     */
    private fun isInProcess(processName: String): Boolean {
        val currentProcess = ProcessUtils.currentProcessName()
        return currentProcess?.contains(processName) ?: false
    }

    /**
     * Only onActivityCreated acts; the other callbacks are empty.
     */
    class LifecycleCallbacks(private val activityClass: Class<*>) : ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            // Exact class equality, so a subclass of activityClass does not trigger the load.
            if (activity != null && activity.javaClass == activityClass) {
                // 独立的进程第一个被marich的Activity，拦截并去加载dex
                loadDexInActivity(activity)
            }
        }

        override fun onActivityStarted(activity: Activity?) {

        }

        override fun onActivityResumed(activity: Activity?) {

        }

        override fun onActivityPaused(activity: Activity?) {

        }

        override fun onActivityStopped(activity: Activity?) {

        }

        override fun onActivitySaveInstanceState(activity: Activity?, savedInstanceState: Bundle?) {

        }

        override fun onActivityDestroyed(activity: Activity?) {

        }
    }
}
