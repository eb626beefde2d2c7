/*
 * Checks how a record score becomes a music level, both through the score service found by
 * ServiceLocator and through RecordScoreViewModel. The first test uses the built-in table. The
 * second applies config JSON and shows that a configured table replaces the built-in one only when
 * it passes validation. setUp runs before each test and must initialise AppContext and AppConfig
 * before any lookup or applyJson call.
 */
package tv.lorvenor.tuning

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.config.manager.AppConfig
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.lorvenor.main.kpi.IRecordScoreService
import tv.lorvenor.tuning.ui.formatScorePercent
import tv.lorvenor.tuning.viewmodel.RecordScoreViewModel

@RunWith(RobolectricTestRunner::class)
class MusicLevelTest {

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        AppConfig.init("test", "http://127.0.0.1:9")
    }

    @Test
    fun scoreGetsItsLevelAndSimilarity() {
        val level = ServiceLocator.getService(IRecordScoreService::class.java)!!.getMusicLevel(80)
        assertEquals("SS", level.level)
        // The score is passed in as a whole number, and the percent text is built from that number
        // directly.
        assertEquals("80%", level.formatScorePercent(80))
        // A score of zero still maps to a level, the lowest one this test expects, rather than to
        // nothing.
        assertEquals("B", RecordScoreViewModel().getMusicLevel(0).level)
    }

    @Test
    fun configuredLevelsAreUsedOnlyWhenValid() {
        // This table has one level covering scores 1 to 100 with a ratio of 0.5, so a score of 50
        // takes its level X.
        AppConfig.applyJson("""{"music_level":[{"level":"X","similarRange":{"min":0.5,"max":0.9},"ratio":0.5,"scoreRange":{"min":1,"max":100}}]}""")
        assertEquals("X", RecordScoreViewModel().getMusicLevel(50).level)
        // The same table with a ratio of 2 is expected to be rejected as a whole, so a score of 50
        // falls back to the built-in table, where it is A.
        AppConfig.applyJson("""{"music_level":[{"level":"X","similarRange":{"min":0.5,"max":0.9},"ratio":2,"scoreRange":{"min":1,"max":100}}]}""")
        assertEquals("A", RecordScoreViewModel().getMusicLevel(50).level)
    }
}
