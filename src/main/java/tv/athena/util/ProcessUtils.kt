/*
 * Finds the current process's name and keeps it in name for later calls. getMyProcessName is
 * another way into the same lookup.
 */
package tv.athena.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessUtils {
    private var name: String? = null

    /**
     * Name of this process: from the framework where it says, else from the running processes.
     */
    @JvmStatic
    fun currentProcessName(): String? {
        // Any non-null value, even an empty one, is returned at once. Only null leads to a new
        // lookup.
        name?.let { return it }
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName()
        }
        // Runs before API 28, or when the framework gave nothing. It finds this pid among the
        // running processes and needs AppContext.context to be set.
        if (name.isNullOrEmpty()) {
            val am = AppContext.context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            name = am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
        return name
    }

    @JvmStatic
    fun getMyProcessName(): String? = currentProcessName()
}
