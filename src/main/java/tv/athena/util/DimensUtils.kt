/*
 * Each conversion goes through TypedValue.applyDimension or the display density, and a null
 * context falls back to AppContext. Methods that return Int round by adding 0.5 and truncating.
 * Methods that return Float give the unrounded value. The many names lead to these few
 * conversions.
 */
package tv.athena.util

import android.content.Context
import android.util.TypedValue

/**
 * dp and sp to pixels and back, and the screen size, with the display metrics of the given
 * context or of the application.
 */
object DimensUtils {
    private fun density(context: Context?): Float = (context ?: AppContext.getContext()).resources.displayMetrics.density

    private fun toPx(dp: Float, context: Context?): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, (context ?: AppContext.getContext()).resources.displayMetrics)

    /**
     * At density 2.625, 10dp is 26.25px; adding 0.5 gives 26.75, truncated to 26. A negative value
     * truncates toward zero: -26.25 becomes -25.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (toPx(dp, null) + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Float, context: Context?): Float = toPx(dp, context)

    /**
     * Same rounding as dpToPx(Float), but with the given context's metrics.
     */
    @JvmStatic
    fun dpToPxInt(context: Context?, dp: Float): Int = (toPx(dp, context) + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun dp2px(dp: Float, context: Context?): Float = toPx(dp, context)

    @JvmStatic
    fun dipToPx(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun dipToPx(dp: Int): Int = dpToPx(dp.toFloat())

    /**
     * Not rounded: at density 2.625, 1dp returns 2.625.
     */
    @JvmStatic
    fun dip2px(dp: Float): Float = toPx(dp, null)

    @JvmStatic
    fun dip2px(context: Context?, dp: Float): Float = toPx(dp, context)

    @JvmStatic
    fun dip2px(dp: Float, context: Context?): Float = toPx(dp, context)

    @JvmStatic
    fun sp2px(context: Context?, sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, (context ?: AppContext.getContext()).resources.displayMetrics)

    @JvmStatic
    fun pxToDp(px: Int, context: Context?): Int = (px / density(context) + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(): Int = AppContext.getContext().resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = (context ?: AppContext.getContext()).resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = AppContext.getContext().resources.displayMetrics.heightPixels
}

/**
 * Rounded pixels from the application's metrics, for example 4f.dpToPx().
 */
fun Float.dpToPx(): Int = DimensUtils.dpToPx(this)
