/*
 * Resolves a score to a music level. The levels are read once at construction from the
 * "music_level" config, or taken from the built-in defaults when that config yields null or any
 * entry fails isLevelValid. Lookups scan the list in order and return the first level whose score
 * range contains the score.
 */
package tv.lorvenor.tuning.viewmodel

import com.google.gson.reflect.TypeToken
import tv.athena.annotations.TypeMarker
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.config.ConfigReader
import tv.lorvenor.main.kpi.FloatRange
import tv.lorvenor.main.kpi.IRecordScoreService
import tv.lorvenor.main.kpi.IntRange
import tv.lorvenor.main.kpi.MusicLevel
import tv.lorvenor.tuning.ui.isLevelValid

@TypeMarker
class RecordScoreViewModel : IRecordScoreService {

    private var musicLevels: List<MusicLevel>
    init {
        musicLevels = loadMusicLevels()
    }

    private fun loadMusicLevels(): List<MusicLevel> {
        var levelList: List<MusicLevel>? = ConfigReader.getList(
                "music_level", object : TypeToken<List<MusicLevel>>() {},
                defaultMusicLevels
        )

        KLog.info("RecordScoreViewModel", "music level List: $levelList")
        // A single invalid entry discards the whole configured list, not just that entry.
        if (levelList == null || !levelList.all { it.isLevelValid() }) {
            levelList = defaultMusicLevels
        }
        return levelList
    }

    override fun getMusicLevel(score: Int): MusicLevel {
        for (level in musicLevels) {
            if (level.scoreRange.contains(score)) return level
        }
        // Reached when no level's range contains the score; a fixed level equal to the first
        // default entry is returned instead.
        KLog.error("RecordScoreViewModel", "score not in config")
        return MusicLevel("B", FloatRange(0.1f, 0.3f), 0.1f, IntRange(1, 30))
    }
}
