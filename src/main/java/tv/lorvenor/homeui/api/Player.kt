/*
 * Holds two source-retained marker annotations for play state and play mode.
 */
package tv.lorvenor.homeui.api

class Player {
    companion object {
        @Retention(AnnotationRetention.SOURCE)
        annotation class PlayState

        @Retention(AnnotationRetention.SOURCE)
        annotation class PlayMode
    }
}
