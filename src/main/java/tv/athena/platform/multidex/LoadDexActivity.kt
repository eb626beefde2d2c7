/*
 * Hosts the dex load: on creation it logs its process id and hands itself to
 * LoadDexHelper.loadDexInActivity, which installs MultiDex, replies and exits the process.
 */
package tv.athena.platform.multidex

import android.app.Activity
import android.os.Bundle
import android.os.Process
import android.util.Log

/**
 * Description: An Activity to install dex
 */
internal class LoadDexActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("LoadDexActivity", "---------LoadDexActivity start loadDex----------in process " + Process.myPid())
        LoadDexHelper.loadDexInActivity(this)
    }
}
