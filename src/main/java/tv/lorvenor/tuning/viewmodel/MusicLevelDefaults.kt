/*
 * Holds the built-in music levels used when configured levels are missing or invalid.
 */
package tv.lorvenor.tuning.viewmodel

import tv.lorvenor.main.kpi.FloatRange
import tv.lorvenor.main.kpi.IntRange
import tv.lorvenor.main.kpi.MusicLevel

/**
 * Five levels in rising order whose integer ranges run back to back from 1 to 100.
 */
val defaultMusicLevels = listOf(
        MusicLevel("B", FloatRange(0.1f, 0.3f), 0.1f, IntRange(1, 30)),
        MusicLevel("A", FloatRange(0.41f, 0.6f), 0.2f, IntRange(31, 50)),
        MusicLevel("S", FloatRange(0.61f, 0.7f), 0.3f, IntRange(51, 65)),
        MusicLevel("SS", FloatRange(0.71f, 0.8f), 0.3f, IntRange(66, 80)),
        MusicLevel("SSS", FloatRange(0.81f, 1.0f), 0.1f, IntRange(81, 100))
)
