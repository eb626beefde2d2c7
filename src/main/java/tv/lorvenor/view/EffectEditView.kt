/*
 * Builds an editor for numeric effect parameters: an enable switch, then one inflated row per
 * CellConfig with a name, a formatted value, a seek bar and hold-to-repeat step buttons.
 * updateCells replaces the rows and rebuilds mValues. Moving a seek bar maps its progress back
 * into the cell's range, stores the result in mValues and the cell, and reports the array with the
 * enable flag to mListener. The index math expects the switch at child 0, so the switch is added
 * before the cells.
 */
package tv.lorvenor.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import tv.athena.klog.api.KLog
import tv.lorvenor.main.R

/**
 * 美音工具视图
 */
class EffectEditView(context: Context?, set: AttributeSet?) : LinearLayout(context, set) {

    // Repeats the operation while the button is held, shortening the delay each time
    class HoldRepeatListener(val operate: () -> Boolean) : OnTouchListener {

        /**
         * Uses the main looper, so operate changes seek bar progress on the UI thread.
         */
        private val handler = Handler(Looper.getMainLooper())
        var delayMillis: Long = 200

        /**
         * Each run steps once and cuts the next delay by 20 ms down to a floor of 40 ms: 200, 180,
         * …, 60, 40, 40.
         */
        private val repeatTask: Runnable = Runnable {
            operate()
            if (delayMillis > 40) {
                delayMillis -= 20
            }
            postRepeat()
        }

        private fun postRepeat() {
            handler.postDelayed(repeatTask, delayMillis)
        }

        /**
         * A tap shorter than 200 ms still steps once, because UP runs operate once. Returning true
         * consumes every event, so the later UP still reaches this listener.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                delayMillis = 200
                postRepeat()
            } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                handler.removeCallbacks(repeatTask)
                operate()
                delayMillis = 200
            }
            return true
        }
    }

    /**
     * Kept in the same order as the row views, so cells[i - 1] configures child i.
     */
    private val cells = ArrayList<CellConfig>()
    // 是否启用
    var mIsEnable = true

    // 当前所有的配置指
    var mValues: Array<Number>? = null

    // 监听数值变化
    var mListener: OnValuesChangedListener? = null

    /**
     * Seek bar moves pass the live mValues array itself, not a copy.
     */
    interface OnValuesChangedListener {
        fun onValuesChanged(isEnable: Boolean, values: Array<Number>)
    }

    /**
     * Also sets mIsEnable, so rows added later start enabled or disabled to match the switch.
     */
    fun addSwitch(name: String, isChecked: Boolean) {
        val switch = Switch(context)
        switch.text = name
        switch.isChecked = isChecked
        mIsEnable = isChecked
        switch.setOnCheckedChangeListener { _, isChecked ->
            mIsEnable = isChecked
            if (null != mListener) {
                val isEnable = mIsEnable
                // Before the first updateCells there are no values, so an empty array is reported.
                val values = mValues ?: Array<Number>(0) { 0 }
                mListener!!.onValuesChanged(isEnable, values)
            }

            val childCount = childCount
            // Starts at 1 to skip the switch; a cell disabled in its config stays disabled even
            // when the switch is on.
            for (i in 1 until childCount) {
                val seekbar = getChildAt(i).findViewById<View>(R.id.cellSeekbar)
                val down = getChildAt(i).findViewById<View>(R.id.btnSeekbarDown)
                val up = getChildAt(i).findViewById<View>(R.id.btnSeekbarUp)
                val isTrulyEnable = mIsEnable && cells[i - 1].enabled
                seekbar.isEnabled = isTrulyEnable
                down.isEnabled = isTrulyEnable
                up.isEnabled = isTrulyEnable
            }
        }
        switch.textSize = 24f
        addView(switch, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun updateCells(cells: List<CellConfig>) {
        // The old cells' views are the last children; they go with the old cells.
        removeViews(childCount - this.cells.size, this.cells.size)
        this.cells.clear()
        this.cells.addAll(cells)
        // A fresh array sized to the new cells replaces the old one and gets each cell's starting
        // value in the loop below.
        mValues = Array<Number>(cells.size) { 0 }
        this.cells.forEachIndexed { index, cell ->
            mValues!![index] = cell.value
            addCell(cell)
        }
    }

    private fun indexOfCellView(view: View): Int {
        for (index in 0 until childCount) {
            if (view == getChildAt(index)) {
                return index
            }
        }
        return -1
    }


    private fun addCell(cell: CellConfig) {
        KLog.log("EffectEditView", "AddCell $cell")
        // Inflated without attaching, so the row can be wired up before addView gives it
        // full-width params.
        val c = LayoutInflater.from(context).inflate(R.layout.effect_cell_view, this, false)
        val name = c.findViewById<TextView>(R.id.cellName)
        name.text = cell.name
        val value = c.findViewById<TextView>(R.id.cellValue)
        value.text = cell.translator.format(cell.value)
        val seekbar = c.findViewById<SeekBar>(R.id.cellSeekbar)
        // Progress counts steps of 1/scale from minVal: with min -1, max 1, scale 100 and value
        // 0.25, max is 200 and progress is 125.
        seekbar.max = ((cell.maxVal.toFloat() - cell.minVal.toFloat()) * cell.scale).toInt()
        seekbar.progress = ((cell.value.toFloat() - cell.minVal.toFloat()) * cell.scale).toInt()
        seekbar.isEnabled = mIsEnable && cell.enabled
        seekbar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                // Reverses the mapping above: progress 125 with scale 100 and min -1 gives 0.25.
                val finalValue = progress.toFloat() / cell.scale + cell.minVal.toFloat()
                // Subtracting one skips the switch at child 0; before this row is added, setting
                // its first progress gives -1 - 1 = -2.
                val index = indexOfCellView(c) - 1
                if (index < 0) {
                    // 非 UI 初始化化过程来设置的拖年
                    return
                }
                value.text = cell.translator.format(finalValue)
                mValues!![index] = finalValue
                cell.value = finalValue
                KLog.log("EffectEditView", "Cell Value Changed $cell")
                if (null != mListener) {
                    val isEnable = mIsEnable
                    val values = mValues!!
                    mListener!!.onValuesChanged(isEnable, values)
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })
        val down = c.findViewById<TextView>(R.id.btnSeekbarDown)
        down.isEnabled = mIsEnable && cell.enabled
        down.setOnTouchListener(HoldRepeatListener{
            // One seek bar step, which is 1/scale in value; the seek bar clamps progress to its
            // range, and its listener updates the text and mValues.
            seekbar.progress = seekbar.progress - 1
            true
        })
        val up = c.findViewById<TextView>(R.id.btnSeekbarUp)
        up.isEnabled = mIsEnable && cell.enabled
        up.setOnTouchListener(HoldRepeatListener{
            seekbar.progress = seekbar.progress + 1
            true
        })
        addView(c, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    data class CellConfig(
            val maxVal: Number,
            val minVal: Number,
            val scale: Int = 1,
            val name: String,
            val enabled: Boolean = true,
            var value: Number = 0,
            val translator: ValueFormatter = when (scale) {
                /**
                 * The default formatter follows scale: 1 shows integers, 10 shows one decimal, and
                 * any other scale shows two decimals.
                 */
                1 -> {
                    intFormatter
                }
                10 -> {
                    oneDecimalFormatter
                }
                else -> {
                    twoDecimalFormatter
                }
            }
    ) {

        override fun toString(): String =
                "EffectCellConfig: $name($minVal,$maxVal) -> $value"
    }

    interface ValueFormatter {
        fun format(value: Number): String
    }

    companion object {
        /**
         * Positive values get a plus sign, and a space always comes before the number: 0.25 gives
         * "+ 0.25" and -0.5 gives " -0.50".
         */
        val twoDecimalFormatter: ValueFormatter = object : ValueFormatter {
            override fun format(value: Number): String =
                    String.format("${if (value.toFloat() > 0) { "+" } else {""}} %.2f", value.toFloat())
        }

        val oneDecimalFormatter: ValueFormatter = object : ValueFormatter {
            override fun format(value: Number): String =
                    String.format("${if (value.toFloat() > 0) { "+" } else {""}} %.1f", value.toFloat())
        }

        /**
         * Truncates toward zero before formatting, so 2.9 gives "+ 2" and 0.4 gives " 0".
         */
        val intFormatter: ValueFormatter = object : ValueFormatter {
            override fun format(value: Number): String =
                    "${if (value.toInt() > 0) { "+" } else {""}} ${value.toInt()}"
        }
    }
}
