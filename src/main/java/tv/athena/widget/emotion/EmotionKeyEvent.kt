package tv.athena.widget.emotion

import android.view.KeyEvent

/**
 * A key event the emotion panel sends on behalf of the keyboard (the delete key).
 */
class EmotionKeyEvent(action: Int, code: Int, val fromKeyboard: Boolean) : KeyEvent(action, code)
