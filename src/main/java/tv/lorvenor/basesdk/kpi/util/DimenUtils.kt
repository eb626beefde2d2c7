/*
 * Converts dp values to pixels, reports the physical screen size and sets an activity's status-bar
 * color. Both metric objects are read from the application context on the first size or conversion
 * call and then cached for the process. The same step also derives a glyph offset from the
 * screen's aspect ratio. Conversions use the resource metrics, while width and height come from
 * the display's real metrics.
 */
package tv.lorvenor.basesdk.kpi.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext

object DimenUtils {

    private var displayMetrics: DisplayMetrics? = null

    private var realMetrics: DisplayMetrics? = null

    private var defaultValue: Int = -1
    private var glyphOffset: Int = 0
    //尺寸单位
    private var dipUnit: Int = 1
    /**
     * Unit codes 1 and 2 match TypedValue's dip and sp units and go straight to applyDimension; 6
     * and 7 are only matched inside toPixels, which divides by density instead.
     */
    private var spUnit: Int = 2
    private var densityUnit: Int = 6
    private var scaledDensityUnit: Int = 7

    fun dpToPx(dp: Float): Int {
        initMetrics()
        // Example: 20dp at density 3.0 gives 60.0, and toInt truncates any fraction toward zero.
        return toPixels(dipUnit, dp, displayMetrics).toInt()
    }


    /**
     * 获取屏幕宽度
     */
    fun getScreenWidth(): Int {
        initMetrics()
        // getRealMetrics measures the whole display, including areas that system bars cover.
        return realMetrics!!.widthPixels
    }

    /**
     * 获取屏幕高度
     */
    fun getScreenHeight(): Int {
        initMetrics()
        return realMetrics!!.heightPixels
    }

    private fun initMetrics() {
        // Both caches are filled before the ratio step because getScreenHeight, getScreenWidth and
        // dpToPx call back into this method; once both are non-null, this guard stops the
        // recursion.
        if (realMetrics == null || displayMetrics == null) {
            if (displayMetrics == null) {
                displayMetrics = AppContext.getContext().resources.displayMetrics
            }
            if (realMetrics == null) {
                val wm = AppContext.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val dm = DisplayMetrics()
                wm.defaultDisplay.getRealMetrics(dm)
                realMetrics = dm
            }
            // Example: a 2340 by 1080 display gives about 2.17, so the offset is 60dp in pixels;
            // 1920 by 1080 gives 1.78 and 40dp.
            val ratio = getScreenHeight().toFloat() / getScreenWidth()

            glyphOffset = when {
                ratio >= 2 -> dpToPx(60F)
                ratio >= 1.6f -> dpToPx(40F)
                else -> dpToPx(20F)
            }

            KLog.d("DimenUtils", "Init Result: Window Height: ${realMetrics!!.heightPixels} Window Width: ${realMetrics!!.widthPixels} mGlyphOffset: $glyphOffset")
        }
    }

    /**
     * @param unit Unit
     * @param value float
     * @param metrics DisplayMetrics
     * @return float
     */
    private fun toPixels(unit: Int, value: Float, metrics: DisplayMetrics?): Float {
        return if (unit == dipUnit || unit == spUnit) {
            TypedValue.applyDimension(unit, value, metrics)
        } else if (unit == densityUnit) {
            value / metrics!!.density
        } else if (unit == scaledDensityUnit) {
            value / metrics!!.scaledDensity
        } else {
            // Any other unit code yields 0 rather than throwing.
            0F
        }
    }

    /**
     * 设定状态栏颜色
     *
     * @param activity activity
     * @param color    new color
     */
    fun setStatusBarColor(activity: Activity, color: Int) {
        // Failures while changing the window are logged and not rethrown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = activity.window
                // 清除半透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // 布局延伸到状态栏下
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = color
                // Returning here leaves the branch below to API 21 and 22 only, where just the
                // color is set.
                return
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                window.statusBarColor = color
            }
        } catch (e: Exception) {
            KLog.printStackTrace("statusbar", "setStatusBar error", e)
        }

    }

}
