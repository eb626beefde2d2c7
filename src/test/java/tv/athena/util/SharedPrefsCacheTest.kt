package tv.athena.util

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.prefs.get

@RunWith(RobolectricTestRunner::class)
class SharedPrefsCacheTest {
    @Test
    fun writesAndReadsBackInCommonPref() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        AppContext.init(app)
        val prefs = SharedPrefsCache.getInstance()!!
        prefs.put("name", "value")
        prefs.put("height", 42)
        prefs.put("flag", true)
        assertEquals("value", SharedPrefsCache.instance!!.getString("name"))
        assertEquals(42, prefs.get("height"))
        assertEquals(-1, prefs.get("missing"))
        assertEquals("value", app.getSharedPreferences("CommonPref", Context.MODE_PRIVATE).getString("name", null))
        prefs.remove("flag")
        assertFalse(prefs.getBoolean("flag", false))
    }
}
