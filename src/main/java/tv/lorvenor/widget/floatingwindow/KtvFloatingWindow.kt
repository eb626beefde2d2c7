/*
 * A draggable floating widget that inflates its own layout with a cover image and a cancel area,
 * and reports taps, cancels and finger release through Runnable callbacks. placeInActivity must
 * run before dragging works, because it records the display size and status bar height that
 * onTouchEvent uses to keep the widget on screen; until then, move events are swallowed. The
 * position lives in marginStart and topMargin of the parent's MarginLayoutParams, so nothing moves
 * if the parent supplies another kind. The cover image can spin endlessly through startAnim and
 * stopAnim.
 */
package tv.lorvenor.widget.floatingwindow

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import tv.athena.klog.api.KLog
import tv.lorvenor.widget.R

class KtvFloatingWindow @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private var floatingView: View? = null
    private var cancelArea: View? = null
    private var coverView: ImageView? = null
    private var statusBarHeight = 0
    /**
     * The down and up timestamps; the gap between them alone decides whether a release counts as a
     * click.
     */
    private var upTime = 0L
    private var downTime = 0L
    /**
     * Each callback may be null, in which case the matching event triggers nothing beyond the
     * widget's own handling.
     */
    private var eventActionUpCallback: Runnable? = null
    private var floatingWindowClickCallback: Runnable? = null
    private var cancelCallback: Runnable? = null
    private var rotateAnimation: RotateAnimation? = null

    /**
     * log tag
     */
    val TAG = "KtvFloatingWindow"

    /**
     * click事件的 timeout.
     */
    private val clickTimeoutMs = 300L

    /**
     * down 事件的 x 坐标.
     */
    private var touchDownX = -1

    /**
     * down 事件的 y 坐标.
     */
    private var touchDownY = -1

    /**
     * 屏幕宽度
     */
    private var displayWidth = -1

    /**
     * 屏幕高度
     */
    private var displayHeight = -1

    fun getCoverImageView(): ImageView? {
        return coverView
    }

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot set to true, inflate returns this view itself, so the click listener
        // below covers the whole widget.
        floatingView = inflater.inflate(R.layout.layout_ktv_floating_window, this, true)
        cancelArea = floatingView?.findViewById(R.id.ktv_floating_window_cancel_area)
        coverView = floatingView?.findViewById(R.id.ktv_floating_window_cover)
        floatingView?.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                floatingWindowClickCallback?.run()
            }

        })
        cancelArea?.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                cancelCallback?.run()
            }

        })
        // One full turn about the view's centre every 8 seconds at constant speed, repeating
        // forever.
        rotateAnimation = RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation?.repeatCount = Animation.INFINITE
        rotateAnimation?.interpolator = LinearInterpolator()
        rotateAnimation?.duration = 8000
    }

    /**
     * 移动以及点击事件.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event returns true, so the widget keeps the whole gesture; the click listener is
        // reached only through performClick on release.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x.toInt()
                touchDownY = event.y.toInt()
                // The down point is in the view's own coordinates, so later moves are measured
                // against the spot where the finger sits on the widget.
                downTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                touchDownX = -1
                touchDownY = -1
                // The release callback runs on every up, before it is decided whether the touch
                // was a tap.
                eventActionUpCallback?.run()
                upTime = System.currentTimeMillis()
                // Only the press duration is checked, not the distance moved, so a quick drag
                // released within 300 ms also counts as a click.
                if (upTime - downTime <= clickTimeoutMs) {
                    performClick()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // A move with no prior down, or one that comes before placeInActivity has set the
                // display size, is consumed without moving the widget.
                if (touchDownX < 0 || touchDownY < 0 || displayWidth <= 0 || displayHeight <= 0) {
                    return@onTouchEvent true
                }
                // Event coordinates are relative to the view, which shifts after each step, so the
                // offset is the drift since the last layout and is added to the current left and
                // top.
                val offsetX = (event.x - touchDownX).toInt()
                val offsetY = (event.y - touchDownY).toInt()
                val layoutParams = layoutParams
                if (layoutParams is MarginLayoutParams) {
                    // Example: left 100 and offsetX 15 give marginStart 115; with width 200 the
                    // right edge is 315, which fits on a 1080 px wide display.
                    var marginStart = left + offsetX
                    var marginTop = top + offsetY
                    var marginStartPlusViewWidth = marginStart + width
                    var marginTopPlusViewHeight = marginTop + height
                    KLog.debug(TAG, "offsetX=$offsetX,offsetY=$offsetY")
                    KLog.debug(TAG, "marginStart=$marginStart,marginTop=$marginTop")
                    KLog.debug(TAG, "viewWidth=$width,viewHeight=$height")
                    KLog.debug(TAG, "marginStartPlusViewWidth=$marginStartPlusViewWidth,marginTopPlusViewHeight=$marginTopPlusViewHeight")
                    KLog.debug(TAG, "mDisplayWidth=$displayWidth,mDisplayHeight=$displayHeight")
                    //left
                    if (marginStart < 0) {
                        marginStart = 0
                        KLog.debug(TAG, "tweaked marginStart=$marginStart")
                    }
                    //right
                    if (marginStartPlusViewWidth > displayWidth) {
                        marginStart = displayWidth - width
                        KLog.debug(TAG, "tweaked marginStart=$marginStart")
                    }
                    //top
                    if (marginTop < statusBarHeight) {
                        marginTop = statusBarHeight
                        KLog.debug(TAG, "tweaked marginTop=$marginTop")
                    }
                    //bottom
                    if (marginTopPlusViewHeight > displayHeight) {
                        marginTop = displayHeight - height
                        KLog.debug(TAG, "tweaked marginTop=$marginTop")
                    }
                    layoutParams.marginStart = marginStart.toInt()
                    layoutParams.topMargin = marginTop.toInt()
                    setLayoutParams(layoutParams)
                }
            }
            else -> {
            }
        }
        return true
    }

    /**
     * Looks up the platform dimension by name and returns 0 when no such resource is found.
     */
    private fun getStatusBarHeight(): Int {
        var statusBarHeight = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }

    /**
     * 放置到右下角
     */
    fun placeInActivity(activity: Activity, fixedWidgetWidthPixel: Int, bottomOffset: Int, endOffset: Int) {
        // Records the display size and status bar height used later for drag clamping, then places
        // the widget from the bottom-right corner, using fixedWidgetWidthPixel for both its width
        // and its height.
        val point = Point()
        activity.windowManager.defaultDisplay.getSize(point)
        statusBarHeight = getStatusBarHeight()
        displayWidth = point.x
        displayHeight = point.y
        KLog.debug(TAG, "point.x = ${point.x}, point.y = ${point.y}, mStatusBarHeight=$statusBarHeight")
        KLog.debug(TAG, "fixedWidgetWidthPixel = $fixedWidgetWidthPixel")
        KLog.debug(TAG, "width = $width, height = $height")
        val layoutParams = layoutParams
        if (layoutParams is MarginLayoutParams) {
            // Example: on a 1080x1920 display with widget size 200, bottomOffset 100 and endOffset
            // 40, this gives topMargin 1620 and marginStart 840.
            layoutParams.topMargin = displayHeight - fixedWidgetWidthPixel - bottomOffset
            //放置到竖向屏的右侧
            layoutParams.marginStart = displayWidth - fixedWidgetWidthPixel - endOffset
            setLayoutParams(layoutParams)
        }
    }

    /**
     * 设置坐标.
     */
    fun setPosition(marginStart: Int, topMargin: Int) {
        // Unlike dragging, no bounds are applied here, and nothing happens unless the parent gave
        // MarginLayoutParams.
        val layoutParams = layoutParams
        if (layoutParams is MarginLayoutParams) {
            layoutParams.topMargin = topMargin
            layoutParams.marginStart = marginStart
            setLayoutParams(layoutParams)
        }
    }

    fun setEventActionUpCallback(callback: Runnable?) {
        eventActionUpCallback = callback
    }

    fun setFloatingWindowClickCallback(callback: Runnable?) {
        floatingWindowClickCallback = callback
    }

    fun setCancelCallback(callback: Runnable?) {
        cancelCallback = callback
    }

    /**
     * Runs the shared rotation on the cover image only.
     */
    fun startAnim() {
        rotateAnimation?.let {
            coverView?.startAnimation(it)
        }
    }

    fun stopAnim() {
        rotateAnimation?.let {
            // Only an animation that has started and not ended is cancelled; clearAnimation then
            // detaches it from the cover image.
            if (it.hasStarted() && !it.hasEnded()) {
                it.cancel()
                coverView?.clearAnimation()
            }
        }
    }

}
