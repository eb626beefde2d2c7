/*
 * Provides one shared wrapper over the private "CommonPref" SharedPreferences file, created lazily
 * from the AppContext context under double-checked locking. Writes go through put, which stores
 * the value via PrefsBase first. If a reporter is set, put then passes any value longer than 300
 * characters to it, tagged "CommonPref". The companion members instance, get, getDefault and
 * getInstance all return the same object.
 */
package tv.athena.util.prefs

import android.content.Context
import android.content.SharedPreferences
import tv.athena.util.AppContext

class SharedPrefsCache private constructor(preferences: SharedPreferences) : PrefsBase(preferences) {

    private var reporter: OversizeReporter? = null

    override fun put(key: String, value: String) {
        super.put(key, value)
        // 值长度超过300时上报
        reporter?.let {
            // The check is strict, so a 301-character value is reported and a 300-character value
            // is not.
            if (value.length > 300) {
                reporter?.report(key, value, "CommonPref")
            }
        }
    }

    companion object {
        /**
         * Volatile lets threads that read INSTANCE outside the lock see the object assigned inside
         * it.
         */
        @Volatile
        private var INSTANCE: SharedPrefsCache? = null

        @JvmStatic
        @JvmName("getInstance")
        fun getInstance(): SharedPrefsCache? {
            if (INSTANCE == null) {
                synchronized(SharedPrefsCache::class.java) {
                    // This second check stops a thread that waited on the lock from building a
                    // second instance after another thread has already built one.
                    if (INSTANCE == null) {
                        INSTANCE = SharedPrefsCache(
                            AppContext.getContext()
                                .getSharedPreferences("CommonPref", Context.MODE_PRIVATE)
                        )
                    }
                }
            }
            return INSTANCE
        }

        @get:JvmName("instance")
        val instance: SharedPrefsCache?
            get() = getInstance()

        @JvmStatic
        fun get(): SharedPrefsCache? = getInstance()

        /**
         * This is a non-null form for callers that do not want the nullable return type.
         */
        @JvmStatic
        fun getDefault(): SharedPrefsCache = getInstance()!!
    }


}
