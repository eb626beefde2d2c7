/*
 * Supplies one grid page of emotion icons. Each cell inflates a small item layout once, keeps its
 * ImageView in a holder stored as the view's tag, and on every bind picks the image from the
 * emotion's desc: the delete drawable for delete entries, no image for blank entries, otherwise
 * the emotion's own resId. The two-argument constructor must be used.
 */
package tv.athena.widget.emotion.yyemotion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import tv.athena.widget.R
import tv.athena.widget.emotion.emoji.EmojiUtils

/**
 * emotion适配器
 *
 */
 class YyEmotionAdapter : BaseAdapter {
    lateinit var inflater: LayoutInflater
    lateinit var context: Context
    lateinit var smileFaces: List<YyEmotion>

    /**
     * Leaves the lateinit fields unset, so getCount or getView throws
     * UninitializedPropertyAccessException until they are assigned.
     */
    constructor() {}


    constructor(context: Context,
                smileFaces: List<YyEmotion>) {
        this.context = context
        this.inflater = LayoutInflater.from(context)
        this.smileFaces = smileFaces
    }

    override fun getCount(): Int {

        return smileFaces.size

    }

    override fun getItem(position: Int): Any {
        return smileFaces[position]
    }

    override fun getItemId(position: Int): Long {

        return position.toLong()
    }

    private class SmileHolder {
        internal var position: Int = 0
        var imageView: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: SmileHolder
        var convertView = convertView
        if (convertView == null) {
            holder = SmileHolder()
            convertView = inflater.inflate(R.layout.emotion_yyemotion_item, null)
            // Records only the position the cell was first inflated for; recycled cells keep that
            // value.
            holder.position = position

            holder.imageView = convertView!!.findViewById(R.id.smileFaceIcon) as ImageView
            convertView.tag = holder
        } else {
            holder = convertView.tag as SmileHolder
        }

        val emotion = smileFaces[position]
        if (EmojiUtils.isDelete(emotion.desc)) {
            holder.imageView!!.setImageResource(R.drawable.emotion_del)
        } else if (EmojiUtils.isBlank(emotion.desc)) {
            // Clearing is needed because a recycled cell may still show a previous emotion's icon.
            holder.imageView!!.setImageDrawable(null)
        } else {
            holder.imageView!!.setImageResource(emotion.resId)
        }

        return convertView
    }

}
