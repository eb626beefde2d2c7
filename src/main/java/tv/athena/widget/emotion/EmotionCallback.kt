package tv.athena.widget.emotion

import android.widget.EditText

/**
 * Callbacks of the emotion input.
 */
interface EmotionCallback {
    /**
     * What the input screen can do with an emotion panel.
     */
    interface PanelCallback {
        fun setEditText(editText: EditText)

        fun setCurrentItem(item: Int)

        fun showLastPage()

        fun setIndicatorColors(fillColor: Int, pageColor: Int)
    }
}
