package tv.lorvenor.basesdk.api.a

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import tv.athena.util.ProcessUtil

/**
 * Name of the process this code runs in: the running-process entry of this pid, else the
 * framework's own lookup, else the package name (the main process).
 */
object ProcessNameResolver {
    @JvmStatic
    fun resolve(context: Context): String {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName?.let { return it }
        return ProcessUtil.processName() ?: context.packageName
    }
}
