/*
 * Converts bound Booleans to View visibility. False gives GONE, so the view also gives up its
 * layout space.
 */
package tv.lorvenor.homeui.binding

import android.databinding.BindingConversion
import android.view.View
import kotlin.jvm.JvmStatic

/**
 * Visibility view bind adapter.
 * <View
 *   android:visibility="@{isDownload}"/>
 *
 */
object VisibilityBindingAdapter {
    @JvmStatic
    @BindingConversion
    fun toVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE
}
