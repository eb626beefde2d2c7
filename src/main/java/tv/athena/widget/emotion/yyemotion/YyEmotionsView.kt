/*
 * Builds the emotion panel. On construction it inflates the pager layout and asks EmotionRegistry
 * to split the emotions into pages sized by columns and rows. For each page it creates a GridView
 * with a YyEmotionAdapter and a click listener over the same list, then gives all grids to the
 * ViewPager and binds the circle indicator. A caller supplies the target EditText through
 * setEditText. A tap then either sends a delete key press through the hosting Activity or inserts
 * the emotion's code, drawn as an ImageSpan, at the cursor.
 */
package tv.athena.widget.emotion.yyemotion

import android.app.Activity
import android.content.Context
import android.support.v4.view.ViewPager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.RelativeLayout
import tv.athena.klog.api.KLog
import tv.athena.widget.emotion.EmotionCallback
import tv.athena.widget.emotion.EmotionKeyEvent
import tv.athena.widget.emotion.EmotionPagerAdapter
import tv.athena.widget.emotion.emoji.EmojiUtils
import tv.athena.widget.emotion.viewpagerindicator.CirclePageIndicator

/**
 * Emoji表情View
 */
class YyEmotionsView : RelativeLayout, EmotionCallback.PanelCallback {
    internal lateinit var viewPager: ViewPager
    internal lateinit var pageIndicator: CirclePageIndicator
    internal lateinit var activity: Context
    /**
     * Pages returned by paginate, in the same order as the adapters and pager pages.
     */
    private var emotionGroups: List<List<YyEmotion>>? = null
    /**
     * Stays null until setEditText is called, and taps made before then are logged and ignored.
     */
    internal var inputEditText: EditText? = null
    /**
     * One adapter per page, appended in page order.
     */
    private val adapters = ArrayList<YyEmotionAdapter>()

    constructor(context: Context) : super(context) {
        initViews()
    }

    private fun initViews() {
        activity = context
        LayoutInflater.from(activity).inflate(tv.athena.widget.R.layout.layout_emotion_pager, this, true)

        viewPager = findViewById<ViewPager>(tv.athena.widget.R.id.vp_msg_input_emoticon)
        pageIndicator = findViewById<CirclePageIndicator>(tv.athena.widget.R.id.page_indicator)
        genSmilePager()
    }

    private fun genSmilePager() {
        // The grid shape comes from the companion values, 7 columns by 3 rows.
        emotionGroups = EmotionRegistry.paginate(columns, rows)

        val viewPagerItemArray = ArrayList<GridView>()
        for (i in 0 until emotionGroups!!.size) {
            val emotions = emotionGroups!![i]

            val gridView = GridView(activity)
            gridView.numColumns = columns
            gridView.setGravity(Gravity.CENTER)
            gridView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            val emotionAdapter = YyEmotionAdapter(activity, emotions)
            gridView.adapter = emotionAdapter
            // Shares the adapter's list, so a clicked position picks the same emotion the cell
            // shows.
            gridView.onItemClickListener = ItemClickListener(emotions)


            adapters.add(emotionAdapter)

            viewPagerItemArray.add(gridView)
        }

        viewPager.adapter = EmotionPagerAdapter(viewPagerItemArray)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Bound after the pager adapter is set, so the indicator sees the built pages.
        pageIndicator.setViewPager(viewPager)
    }

    override fun setEditText(editText: EditText) {
        this.inputEditText = editText
    }


    override fun setCurrentItem(item: Int) {
        // Out-of-range pages are ignored; with 3 pages, item 3 does nothing.
        if (viewPager.adapter!!.count <= item) return
        if (viewPager.currentItem != item) {
            viewPager.currentItem = item
        }
    }

    override fun showLastPage() {
        // With 3 pages this moves to index 2, and an empty pager is left alone.
        if (viewPager.adapter!!.count <= 0) return
        if (viewPager.currentItem != viewPager.adapter!!.count - 1) {
            viewPager.currentItem = viewPager.adapter!!.count - 1
        }
    }

    override fun setIndicatorColors(fillColor: Int, pageColor: Int) {
        pageIndicator.setFillColor(fillColor)
        pageIndicator.setPageColor(pageColor)
    }

    /**
     * 监听器
     */
    inner class ItemClickListener(private val emotions: List<YyEmotion>) : AdapterView.OnItemClickListener {
        private val activity: Activity

        /**
         * The cast runs when genSmilePager builds each listener, so a context that is not an
         * Activity throws during construction.
         */
        init {
            this.activity = context as Activity
        }

        override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int,
                                 id: Long) {
            if (inputEditText == null) {
                KLog.e("EmojiEmotionsView", "inputEditText == null retuan", null)
                return
            }
            // Focus is needed so the key events sent through the Activity reach this field.
            inputEditText!!.requestFocus()
            val emotion = emotions[position]

            if (EmojiUtils.isDelete(emotion.desc)) {

                // A down and up pair of KEYCODE_DEL acts as one backspace in the focused field.
                activity.dispatchKeyEvent(EmotionKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, false))
                activity.dispatchKeyEvent(EmotionKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, false))

            } else {
                if (EmojiUtils.isBlank(emotion.desc)) {
                    return
                }
                val index = inputEditText!!.selectionStart;// 获取光标所在位置
                val edit = inputEditText!!.editableText;// 获取EditText的文字

                val drawable = activity.resources.getDrawable(emotion.resId)
                // The icon is a square scaled from the text size; 40 px text with a scale of 1.2
                // gives 48 px.
                val size = (inputEditText!!.textSize * EmotionRegistry.scale).toInt()
                drawable.setBounds(0, 0, size, size)
                // The span covers the code text itself, so the editable still holds the code under
                // the image.
                val span = ImageSpan(drawable, emotion.code)
                val string = SpannableString(emotion.code)
                string.setSpan(span, 0, emotion.code.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // A negative cursor, or one at the end, appends; with "ab" and the cursor at 1,
                // the code goes between a and b.
                if (index < 0 || index >= edit.length) {
                    edit.append(string)
                } else {
                    edit.insert(index, string)// 光标所在位置插入文字
                }
            }
        }
    }

    companion object {
        /**
         * Shared by every instance; these set the page grid used by paginate.
         */
        private var columns = 7
        private var rows = 3

    }
}
