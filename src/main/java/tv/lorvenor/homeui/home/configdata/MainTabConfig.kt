/*
 * Holds a main tab index and dispatch group, defaulting to zero and empty.
 */
package tv.lorvenor.homeui.home.configdata

import android.support.annotation.Keep

@Keep
class MainTabConfig(val mainTabIndex: Int = 0,
                    val mainTabDispatchGroup: Array<Int> = arrayOf())
