/*
 * Turns a song type number into its tab label string, read from the application context's
 * resources, so the text follows the app's current locale.
 */
package tv.lorvenor.homeui.melody.bean

import tv.athena.api_sdk.R
import tv.athena.util.RuntimeInfo

/**
 * Types 0 to 7 each have their own string; any other value gets the type 1 label, so type 8 reads
 * the same as type 1.
 */
fun getTabName(type: Int) = run {
    when (type) {
        0 -> RuntimeInfo.sAppContext.resources.getString(R.string.tab_quick_start)
        1 -> RuntimeInfo.sAppContext.resources.getString(R.string.tab_novice)
        2 -> RuntimeInfo.sAppContext.resources.getString(R.string.tab_indonesia)
        3 -> RuntimeInfo.sAppContext.resources.getString(R.string.tab_love)
        4 -> RuntimeInfo.sAppContext.resources.getString(R.string.tab_dangdut)
        5 -> RuntimeInfo.sAppContext.resources.getString(R.string.tab_90s_00s)
        6 -> RuntimeInfo.sAppContext.resources.getString(R.string.tab_western)
        7 -> RuntimeInfo.sAppContext.resources.getString(R.string.tab_kpop)

        else -> RuntimeInfo.sAppContext.resources.getString(R.string.tab_novice)
    }
}
