package tv.lorvenor.homeui

import android.graphics.Color
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.auth.api.AuthManager
import tv.lorvenor.widget.magicindicator.titile.SimplePagerTitleView

/** The home screen's KTV tab and its tab titles. */
@RunWith(RobolectricTestRunner::class)
class KtvListTabTest {

    @After
    fun logOut() = AuthManager.logout()

    @Test
    fun aTitleTakesItsSelectedAndNormalColours() {
        val title = SimplePagerTitleView(RuntimeEnvironment.getApplication()).apply {
            selectedColor = Color.RED
            normalColor = Color.GRAY
        }
        title.onSelected(0, 2)
        assertEquals(Color.RED, title.currentTextColor)
        title.onDeselected(0, 2)
        assertEquals(Color.GRAY, title.currentTextColor)
    }
}
