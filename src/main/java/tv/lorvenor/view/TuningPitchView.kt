/*
 * Plots recorded pitch notes against reference and beautified notes on a timeline that scrolls
 * with the play position. The view spans 12 seconds, from 2 s before the playhead to 10 s after,
 * with the playhead line at one sixth of the width. Three parallel lists are walked together. A
 * note that ends after the playhead is drawn in full, and one that began before it is drawn again
 * up to the playhead. Notes within 2 of the reference are teal; others show a gray reference and
 * an orange recording, or, once played, possibly the beautified value.
 */
package tv.lorvenor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import tv.athena.util.DimensUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.PitchData

class TuningPitchView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Read by index together: entry i of each list must describe the same note, and the other two
     * lists must be at least as long as the recorded one. If any list is null, nothing is drawn.
     */
    var mRecordPitchDatas: List<PitchData>? = null
    var mBeautifiedPitchDatas: List<PitchData>? = null
    var mOriginPitchDatas: List<PitchData>? = null

    private var playPosition: Long = 0
    /**
     * Set in onMeasure; until then every note maps to x 0.
     */
    private var pixelsPerMs: Double = 0.0
    val mPaint = Paint()
    private val unableHint: String

    companion object TuningPitchViewCompanion{
        /**
         * Pitch 40 maps to the bottom of the padded area and 80 to the top; the range is shared by
         * all instances.
         */
        private var maxPitch: Float = 80f
        private var minPitch: Float = 40f
        private var lineThickness = DimensUtils.dip2px(BasicConfig.getInstance().appContext, 2f)
    }

    init {
        mPaint.isAntiAlias = true
        mPaint.color = Color.GRAY
        mPaint.textAlign = Paint.Align.LEFT
        var startPos: Long = 0
        startPos = System.currentTimeMillis()
        unableHint = context.resources.getString(R.string.edit_tuning_spot_unable)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 2000 ms of history at width / 12000 pixels per ms is width / 6, so this line marks the
        // playhead.
        val startPosition = measuredWidth * (1f / 6)
        mPaint.strokeWidth = 1f
        mPaint.color = Color.rgb(102, 102, 102)
        // Also sets the text size used later by the unable hint.
        mPaint.textSize = DimensUtils.sp2px(context, 12f)
        canvas.drawLine(startPosition, 0f, startPosition, measuredHeight.toFloat(), mPaint)

        //音块
        drawPitchBars(canvas)
    }

    fun setPlayProgress(position: Long) {
        playPosition = position
        postInvalidate()
    }

    private fun drawPitchBars(canvas: Canvas) {
        val recordPitchDatas = mRecordPitchDatas ?: return
        val beautifiedPitchDatas = mBeautifiedPitchDatas ?: return
        val originPitchDatas = mOriginPitchDatas ?: return
        var rect: RectF? = null
        // Notes must be sorted by begin time, because the loop stops at the first note that starts
        // past this window.
        val startTime = playPosition - 2000f
        val endTime = playPosition + 12000
        for ((i, recordPitchData) in recordPitchDatas.withIndex()) {
            val bpd = beautifiedPitchDatas[i]
            val opd = originPitchDatas[i]
            if (recordPitchData.endTime < startTime) continue
            if (recordPitchData.beginTime > endTime) {
                break
            }
            // Drawn from the note's full begin time; for a note under the playhead, the played
            // pass below then paints over its left part.
            if (recordPitchData.endTime > playPosition) {
                val startXPos = recordPitchData.beginTime
                if (Math.abs(recordPitchData.value - opd.value) <= 2) {
                    //正确的
                    mPaint.color = 0xFF00FFC6.toInt()
                    rect = buildPitchRect(recordPitchData, startXPos, recordPitchData.endTime)
                    canvas.drawRect(rect!!, mPaint)
                } else {
                    // 标准
                    mPaint.color = 0xFF4A4A4A.toInt()
                    rect = buildPitchRect(opd, startXPos, opd.endTime)
                    canvas.drawRect(rect!!, mPaint)
                    // 录音
                    mPaint.color = 0xFFFF4A00.toInt()
                    rect = buildPitchRect(recordPitchData, startXPos, recordPitchData.endTime)
                    canvas.drawRect(rect!!, mPaint)
                }
            }
            if(recordPitchData.beginTime < playPosition){
                var startXPos = recordPitchData.beginTime
                val endXPos = Math.min(playPosition, recordPitchData.endTime)
                if(Math.abs(recordPitchData.value - opd.value) <= 2){
                    // 画正确的
                    mPaint.color = 0xFF00FFC6.toInt()
                    rect = buildPitchRect(recordPitchData, startXPos, endXPos)
                    canvas.drawRect(rect!!, mPaint)
                } else {
                    // A wrong note whose beautified value differs and is positive is drawn in teal
                    // at the beautified pitch, from the beautified begin time.
                    if(recordPitchData.value != bpd.value && bpd.value > 0){
                        //画正确的
                        mPaint.color = 0xFF00FFC6.toInt()
                        rect = buildPitchRect(bpd, bpd.beginTime, endXPos)
                        canvas.drawRect(rect!!, mPaint)
                    } else{
                        //画错误的
                        // 标准
                        mPaint.color = 0xFF4A4A4A.toInt()
                        rect = buildPitchRect(opd, recordPitchData.beginTime, endXPos)
                        canvas.drawRect(rect!!, mPaint)
                        // 录音
                        mPaint.color = 0xFFFF4A00.toInt()
                        rect = buildPitchRect(recordPitchData, recordPitchData.beginTime, endXPos)
                        canvas.drawRect(rect!!, mPaint)
                        // Drawn in the current orange paint near the top left, and only while the
                        // playhead is still inside such a note.
                        if(endXPos < recordPitchData.endTime){
                            canvas.drawText(unableHint, DimensUtils.dip2px(context, 8f).toFloat(),
                                paddingTop.toFloat() + DimensUtils.dip2px(context, 12f), mPaint)
                        }
                    }
                }
            }
        }

    }

    private fun buildPitchRect(pd: PitchData, startXPos: Long, endXPos: Long): RectF{
        // 调整画面显示区域
        val startPosX = playPosition.toFloat() - 2000
        val endPosX = startPosX + 12000

        val contentHeight = measuredHeight - paddingTop - paddingBottom
        // Times map to x from the window start and are clamped to 0 and the width: width 1200 and
        // play 5000 give a start of 3000 and 0.1 px per ms, so 4000..6000 becomes 100..300.
        val leftPos = if (startXPos < startPosX) 0 else ((startXPos - startPosX) * pixelsPerMs).toInt()
        val rightPos = if (endXPos > endPosX) measuredWidth else ((endXPos - startPosX) * pixelsPerMs).toInt()
        val rangeY = maxPitch - minPitch
        // Higher pitch sits higher: with content height 400 and no padding, pitch 60 gives 400 -
        // 20 * 400 / 40 = 200. Values outside 40..80 land outside the area.
        val topPos = contentHeight.toFloat() - (pd.value - minPitch) * contentHeight / rangeY + paddingTop
        return RectF(leftPos.toFloat(), topPos - lineThickness/2, rightPos.toFloat(), topPos + lineThickness/2)
    }

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        pixelsPerMs = measuredWidth.toDouble() / 12000
    }
}
