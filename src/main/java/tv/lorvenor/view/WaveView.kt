/*
 * Draws rings that grow from the view's centre and fade out, plus small bitmaps that drift outward
 * along random cubic curves. start() sets running and calls WaveTicker, which re-posts itself to
 * call spawnWaves; spawnWaves adds a ring every speed ms and a batch of icons every iconInterval
 * ms once the view is measured. onDraw works out each ring's radius and alpha and each icon's
 * position and alpha from elapsed wall-clock time, drops expired items, and redraws every 10 ms
 * while rings exist. stop() clears both lists, and the ticker stops re-posting on its next run.
 * Rings and icons share one paint, so color, stroke and style apply to both.
 */
package tv.lorvenor.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import tv.athena.util.DimensUtils
import tv.lorvenor.main.R
import tv.lorvenor.view.bezier.BezierPath
import tv.lorvenor.view.bezier.BezierPoint
import java.util.Random

/**
 * <p> 声波控件
 */
class WaveView : View {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  val TAG = "WaveView"

  /**
   * Rings grow from this radius to maxRadius, and the gap between the two also sets the range of
   * icon curve offsets.
   */
  private var initialRadius: Float = 0f
  private var maxRadius: Float = 400f
  private var maxRadiusSet: Boolean = false

  /**
   * Lifetime of each ring in ms; it is also the bound of the random part of each icon's duration.
   */
  private var duration: Long = 2000
  private var speed: Int = 500

  private var iconInterval: Int = 1300

  private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    this.strokeWidth = DimensUtils.dpToPx(5f, context)
  }

  /**
   * Share of the smaller side used as the diameter: a 1000x800 view at 0.85 gives maxRadius 800 *
   * 0.85 / 2 = 340.
   */
  private var maxRadiusRate = 0.85f
  /**
   * Upper limit per batch: the first icon is always added and each of the other three with even
   * odds, so a batch holds 1 to 4.
   */
  private var iconCount: Int = 4

  private var running: Boolean = false

  private val rings = ArrayList<WaveRing>()
  private var lastRingTime: Long = 0

  private val icons = ArrayList<WaveIcon>()
  private var lastIconTime: Long = 0

  private val random = Random()
  private val ticker = WaveTicker()
  private var interpolator: Interpolator? = LinearInterpolator()

  fun setInterpolator(value: Interpolator) {
    interpolator = value
    if (interpolator == null) {
      interpolator = LinearInterpolator()
    }
  }

  fun setStyle(style: Paint.Style) {
    paint.style = style
  }

  /**
   * The size-derived radius applies only until setMaxRadius is called; setMaxRadiusRate after
   * layout takes effect at the next size change.
   */
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    if (!maxRadiusSet) {
      maxRadius = Math.min(w, h) * maxRadiusRate / 2
    }
  }

  fun setMaxRadiusRate(rate: Float) {
    maxRadiusRate = rate
  }

  fun setColor(color: Int) {
    paint.color = color
  }

  fun start() {
    // The guard keeps a second call from starting a second self-posting ticker chain.
    if (!running) {
      running = true
      ticker.run()
    }
  }

  fun stop() {
    running = false
    rings.clear()
    icons.clear()
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    val iterator = rings.iterator()
    while (iterator.hasNext()) {
      val ring = iterator.next()
      val radius = ring.radius
      val now = System.currentTimeMillis()
      if (now - ring.startTime < duration) {
        // The paint is shared, so its alpha is reset before every ring and icon is drawn.
        paint.alpha = ring.alpha.toInt()
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), radius, paint)
      } else {
        iterator.remove()
      }
    }

    val iconIterator = icons.iterator()
    while(iconIterator.hasNext()) {
      val icon = iconIterator.next()
      val now = System.currentTimeMillis()
      if (now - icon.getStartTime() < icon.getDuration()) {
        paint.alpha = icon.alpha.toInt()
        canvas.drawBitmap(icon.getBitmap(), icon.currentPoint.x, icon.currentPoint.y, paint)
      } else {
        iconIterator.remove()
      }
    }
    // The 10 ms frame loop is kept alive only by rings; while running, the ticker keeps adding
    // rings, so icons keep moving too.
    if (rings.size > 0) {
      postInvalidateDelayed(10)
    }
  }

  private inner class WaveRing {
    val startTime = System.currentTimeMillis()
    val alpha: Float
      get() {
        // Alpha follows radius progress run through the interpolator; with the linear default, a
        // ring halfway through (radius 170 of 340, initial 0) gets alpha 127.5.
        val percent = (radius - initialRadius) / (maxRadius - initialRadius)
        return 255f - 255f * interpolator!!.getInterpolation(percent)
      }
    val radius: Float
      get() {
        // Progress is not clamped, but onDraw removes the ring once its age reaches duration, so
        // drawn rings stay below 1.
        var percent = (System.currentTimeMillis() - startTime) * 1.0f / duration
        return initialRadius + (maxRadius - initialRadius) * interpolator!!.getInterpolation(percent)
      }
  }

  fun setInitialRadius(radius: Float) {
    initialRadius = radius
  }

  fun setDuration(value: Long) {
    duration = value
  }

  fun setMaxRadius(radius: Float) {
    maxRadius = radius
    maxRadiusSet = true
  }

  fun setSpeed(value: Int) {
    speed = value
  }

  /**
   * 产生波纹和音乐符号
   */
  private fun spawnWaves() {
    var needInvalidate = false
    var now = System.currentTimeMillis()

    if (now - lastRingTime > speed) {
      rings.add(WaveRing())
      lastRingTime = now
      needInvalidate = true
    }

    // Icons wait until the view is measured, because their paths are built from width and height.
    if (now - lastIconTime > iconInterval && measuredWidth > 0) {
      // Gives 1500 plus up to duration - 1 ms, capped at 4000: with duration 2000 it lies in
      // 1500..3499. Random.nextInt rejects a bound of zero or less, so duration must be positive
      // here.
      var iconDuration = random.nextInt(duration.toInt()) + 1500
      icons.add(WaveIcon(random.nextInt(360), Math.min(iconDuration, 4000)))
      for (i in 1 until iconCount) {
        if (random.nextInt(2) == 1) {
          iconDuration = random.nextInt(duration.toInt()) + 1500
          icons.add(WaveIcon(random.nextInt(360), Math.min(iconDuration, 4000)))
        }
      }
      lastIconTime = now
      needInvalidate = true
    }

    if (needInvalidate) {
      invalidate()
    }
  }

  /**
   * 沿贝塞尔曲线飘出的音符图标
   */
  private inner class WaveIcon(private var angle: Int, private var duration: Int) {
    private val startTime = System.currentTimeMillis()
    private val path = BezierPath()
    private val point = BezierPoint()
    private val bitmap: Bitmap?

    fun getDuration(): Int {
      return duration
    }

    fun getBitmap(): Bitmap? {
      return bitmap
    }

    fun getStartTime(): Long {
      return startTime
    }

    init {
      val srcRes = R.drawable.music_anim_icon1
      val resId = when (random.nextInt(2)) {
        0 -> {
          srcRes
        }
        1 -> {
          R.drawable.music_anim_icon2
        }
        else -> {
          srcRes
        }
      }

      bitmap = BitmapFactory.decodeResource(resources, resId)

      // The end point lies on the maxRadius circle at the given angle in degrees: 0 is right of
      // centre, 90 is below it, since screen y grows downward.
      val startX = (width / 2 + maxRadius * Math.cos(3.14 * angle / 180)).toFloat()
      val startY = (height / 2 + maxRadius * Math.sin(3.14 * angle / 180)).toFloat()
      // Midpoint between the centre and the end point, which the two control points are spread
      // around.
      val centerX = (width / 2 + startX) / 2
      val centerY = (height / 2 + startY) / 2
      // With maxRadius 340 and initialRadius 0 this is nextInt(680) - 340, so -340..339; the
      // control points take opposite offsets, which bends the curve into an S.
      val offsetX = random.nextInt(Math.max(1f, maxRadius - initialRadius).toInt() * 2) - (maxRadius - initialRadius)
      val offsetY = random.nextInt(Math.max(1f, maxRadius - initialRadius).toInt() * 2) - (maxRadius - initialRadius)

      path.startPoint.setPosition((width / 2).toFloat(), (height / 2).toFloat())
      path.controlPoint1.setPosition(centerX + offsetX, centerY + offsetY)
      path.controlPoint2.setPosition(centerX - offsetX, centerY - offsetY)
      path.endPoint.setPosition(startX, startY)
      path.setOrder(1)
    }

    val currentPoint: BezierPoint
      get() {
        // Progress is linear in time and not passed through the interpolator.
        val percent = (System.currentTimeMillis() - startTime) * 1.0f / duration
        var x = 0f
        var y = 0f
        if (path.getOrder() == 1) {
          // Cubic Bernstein form over start, both control points and end; order 1 is set in init.
          x = (1 - percent) * (1 - percent) * (1 - percent) * path.startPoint.x + 3 * (1 - percent) * (1 - percent) * percent * path.controlPoint1.x + 3 * (1 - percent) * percent * percent * path.controlPoint2.x + percent * percent * percent * path.endPoint.x
          y = (1 - percent) * (1 - percent) * (1 - percent) * path.startPoint.y + 3 * (1 - percent) * (1 - percent) * percent * path.controlPoint1.y + 3 * (1 - percent) * percent * percent * path.controlPoint2.y + percent * percent * percent * path.endPoint.y
        } else if (path.getOrder() == 0) {
          x = (1 - percent) * (1 - percent) * path.startPoint.x + 2 * percent * (1 - percent) * path.controlPoint1.x + percent * percent * path.endPoint.x
          y = (1 - percent) * (1 - percent) * path.startPoint.y + 2 * percent * (1 - percent) * path.controlPoint1.y + percent * percent * path.endPoint.y
        } else {
          x = path.startPoint.x
          y = path.startPoint.y
        }
        return BezierPoint(x, y, percent)
      }

    val alpha: Float
      get() {
        // A parabola over progress: 0 at the start and the end, 255 at 0.5; progress 0.25 gives (1
        // - 4 * 0.0625) * 255 = 191.25.
        return ((1f - 4 * (0.5 - currentPoint.progress) * (0.5 - currentPoint.progress)) * 255).toFloat()
      }
  }

  /**
   * 运行时定时产生波纹和音符
   */
  private inner class WaveTicker : Runnable {
    /**
     * Re-posts at the smaller of the two intervals so both spawn checks are polled often enough,
     * every 500 ms with the defaults; once running is false it stops re-posting.
     */
    override fun run() {
      if (running) {
        spawnWaves()
        postDelayed(this, Math.min(speed, iconInterval).toLong())
      }
    }
  }
}
