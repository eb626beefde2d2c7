/*
 * Runs a looper thread that starts activityClass as a new task, passing a Messenger bound to its
 * own handler. The handler wakes the thread blocked on loadDexLock and, when what is 0, stores the
 * dex-loaded flag. LoadDexHelper.waitForLoadDex calls quitLooper after waking.
 */
package tv.athena.platform.multidex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.util.Log
import tv.athena.util.AppInfoUtils
import tv.athena.util.prefs.SharedPrefsCache

internal class LoadDexThread(private val context: Context?, private val activityClass: Class<*>, private val loadDexLock: Object) : Thread() {
    private lateinit var mLooper: Looper
    private lateinit var mHandler: Handler

    override fun run() {
        Looper.prepare()
        mLooper = Looper.myLooper()
        // The Handler is created after Looper.prepare, so it binds to this thread's looper, and
        // replies are handled here rather than on the waiting thread.
        mHandler = object: Handler() {
            override fun handleMessage(msg: Message) {
                // Notifies while holding the lock. The waiter in waitForLoadDex cannot resume
                // until this block exits, so the flag is stored before it continues. A failed
                // install replies with what 1 and stores no flag.
                synchronized(loadDexLock) {
                    loadDexLock.notify()
                    val instance = if (msg.what == 0) SharedPrefsCache.getInstance() else null
                    instance?.putBoolean(AppInfoUtils.getDexLoadedKey(context!!), true)
                }
            }
        }
        val messenger = Messenger(mHandler)
        val intent = Intent()
        // An explicit component inside the app's own package. FLAG_ACTIVITY_NEW_TASK is needed
        // because context need not be an Activity.
        intent.component = ComponentName(context?.packageName, activityClass.name)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(LoadDexHelper.messengerExtraKey, messenger)
        Log.e("LoadDexThread", "----------LoadDexThread start in process " + Process.myPid() + "----------")
        context?.startActivity(intent)

        Looper.loop()
    }

    /**
     * mLooper is set only inside run, so this must be called after the thread has prepared its
     * looper.
     */
    fun quitLooper() {
        mLooper.quit()
    }
}
