package tv.athena.auth.impl.log

import android.util.Log
import com.yy.platform.loginlite.LogListener
import tv.athena.klog.api.KLog

class LoginLiteLogger : LogListener {
    override fun onLog(tag: String?, msg: String?) {
        // Log.i gets tag as given and fallback text for a null msg; KLog gets the fallback text for null values.
        Log.i(tag, msg ?: "UdbLog msg empty.")
        KLog.info(tag ?: "UdbLog", msg ?: "UdbLog msg empty.")
    }
}
