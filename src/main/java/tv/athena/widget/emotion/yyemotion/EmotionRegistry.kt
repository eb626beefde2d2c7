/*
 * Holds a fixed set of emoticons and cuts them into picker pages. Each emoticon pairs a drawable
 * with a slash-brace code such as /{wx and a bracketed text label. The init block fills a
 * code-to-label table and an ordered item list, then one pass stamps each item with its label and
 * indexes it by code and by alias. Callers look items up through itemsByCode and find codes inside
 * text with emoticonPattern. paginate copies the ordered list into fixed-size pages that each end
 * in a delete slot. All this state is built once, when the object is first touched, and this
 * object does not change it afterwards.
 */
package tv.athena.widget.emotion.yyemotion

import tv.athena.widget.R
import tv.athena.widget.emotion.emoji.EmojiUtils
import java.util.regex.Pattern

object EmotionRegistry {
    /**
     * Public and mutable, so callers reading it see the same YyEmotion objects that items and
     * itemsByAlias hold.
     */
    val itemsByCode: MutableMap<String, YyEmotion> = HashMap() // code -> Emotion
    /**
     * Filled from each item's alias. Items that share an alias overwrite one another, so the map
     * keeps the last one in list order.
     */
    private val itemsByAlias = HashMap<String, YyEmotion>() // alias -> Emotion
    /**
     * Only read during init to supply each item's text. Keys must match the codes in items
     * exactly, including the /{ prefix.
     */
    private val textByCode = HashMap<String, String>() // code -> text
    /**
     * Display order of the picker; paginate walks the items in this order.
     */
    private val items = ArrayList<YyEmotion>()
    /**
     * Matches /{ followed either by two or three characters that are none of '/', '{' or a digit,
     * or by exactly 88. For example, /{wx and /{kun match through the first branch, and /{88
     * matches only through the second branch, because the first excludes digits.
     */
    private var emoticonRegex = """(\/\{([^\/\{\d]{2,3}|8{2}))"""
    /**
     * Matches '[', then any one or two characters, then ']', as in the label [OK]. A label with
     * more than two characters inside the brackets does not match.
     */
    private var bracketTextRegex = """(\[.{1,2}\])"""
    /**
     * Compiled once when the object is created, so a later change to emoticonRegex would not
     * change this pattern.
     */
    val emoticonPattern = Pattern.compile(emoticonRegex)
    private val bracketTextPattern = Pattern.compile(bracketTextRegex)
    private const val defaultSize = 72
    val scale = 1.3f

    init {
        textByCode["/{wx"] = "[微笑]"
        textByCode["/{tp"] = "[调皮]"
        textByCode["/{dx"] = "[大笑]"
        textByCode["/{ll"] = "[流泪]"
        textByCode["/{dy"] = "[得意]"
        textByCode["/{tx"] = "[偷笑]"
        textByCode["/{ka"] = "[可爱]"
        textByCode["/{lh"] = "[流汗]"
        textByCode["/{kun"] = "[困]"
        textByCode["/{jy"] = "[惊讶]"
        textByCode["/{pz"] = "[撇嘴]"
        textByCode["/{yun"] = "[晕]"
        textByCode["/{ng"] = "[难过]"
        textByCode["/{zs"] = "[衰]"
        textByCode["/{se"] = "[色]"
        textByCode["/{cy"] = "[抽烟]"
        textByCode["/{qd"] = "[敲打]"
        textByCode["/{yb"] = "[拥抱]"
        textByCode["/{mg"] = "[玫瑰]"
        textByCode["/{kw"] = "[枯萎]"
        textByCode["/{zt"] = "[猪头]"
        textByCode["/{wen"] = "[吻]"
        textByCode["/{xd"] = "[心动]"
        textByCode["/{xs"] = "[心碎]"
        textByCode["/{zd"] = "[炸弹]"
        textByCode["/{dao"] = "[刀]"
        textByCode["/{cc"] = "[臭臭]"
        textByCode["/{kl"] = "[骷髅]"
        textByCode["/{sj"] = "[睡觉]"
        textByCode["/{hx"] = "[害羞]"
        textByCode["/{88"] = "[拜拜]"
        textByCode["/{hk"] = "[很酷]"
        textByCode["/{xu"] = "[嘘]"
        textByCode["/{yw"] = "[疑问]"
        textByCode["/{by"] = "[白眼]"
        textByCode["/{am"] = "[傲慢]"
        textByCode["/{ot"] = "[呕吐]"
        textByCode["/{fd"] = "[奋斗]"
        textByCode["/{kz"] = "[口罩]"
        textByCode["/{hp"] = "[害怕]"
        textByCode["/{dai"] = "[发呆]"
        textByCode["/{bz"] = "[闭嘴]"
        textByCode["/{kx"] = "[开心]"
        textByCode["/{fn"] = "[发怒]"
        textByCode["/{zan"] = "[赞]"
        textByCode["/{ruo"] = "[弱]"
        textByCode["/{ws"] = "[握手]"
        textByCode["/{sl"] = "[胜利]"
        textByCode["/{lw"] = "[礼物]"
        textByCode["/{sd"] = "[闪电]"
        textByCode["/{bq"] = "[帮亲]"
        textByCode["/{bs"] = "[鄙视]"
        textByCode["/{gz"] = "[鼓掌]"
        textByCode["/{kb"] = "[扣鼻]"
        textByCode["/{ok"] = "[OK]"
        textByCode["/{qq"] = "[亲亲]"
        textByCode["/{wq"] = "[我去]"
        textByCode["/{yx"] = "[奸笑]"

        // The order of these calls is the picker order. Labels are left empty here and filled in
        // by the loop below.
        items.add(YyEmotion(R.drawable.emotion_yy_f88, "/{88", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fam, "/{am", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fbq, "/{bq", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fbs, "/{bs", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fby, "/{by", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fbz, "/{bz", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fcc, "/{cc", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fcy, "/{cy", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fdai, "/{dai", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fdao, "/{dao", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fdx, "/{dx", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fdy, "/{dy", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_ffd, "/{fd", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_ffn, "/{fn", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fgz, "/{gz", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fhk, "/{hk", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fhp, "/{hp", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fhx, "/{hx", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fjy, "/{jy", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fka, "/{ka", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fkb, "/{kb", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fkl, "/{kl", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fkun, "/{kun", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fkw, "/{kw", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fzt, "/{zt", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fkx, "/{kx", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fkz, "/{kz", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_flh, "/{lh", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fll, "/{ll", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_flw, "/{lw", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fmg, "/{mg", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fng, "/{ng", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fok, "/{ok", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fot, "/{ot", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fpz, "/{pz", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fqd, "/{qd", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fqq, "/{qq", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fruo, "/{ruo", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fsd, "/{sd", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fse, "/{se", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fsj, "/{sj", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fsl, "/{sl", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_ftp, "/{tp", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_ftx, "/{tx", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fwen, "/{wen", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fwq, "/{wq", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fws, "/{ws", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fwx, "/{wx", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fxd, "/{xd", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fxs, "/{xs", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fxu, "/{xu", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fyb, "/{yb", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fyun, "/{yun", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fyw, "/{yw", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fyx, "/{yx", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fzan, "/{zan", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fzd, "/{zd", ""))
        items.add(YyEmotion(R.drawable.emotion_yy_fzs, "/{zs", ""))

        for (e in items) {
            // Calling toString on the nullable lookup turns a code missing from textByCode into
            // the text "null" rather than failing.
            e.text = textByCode[e.code].toString()
            itemsByCode[e.code] = e
            itemsByAlias[e.alias] = e
        }
    }

    /**
     * Shallow copy: the caller can reorder or trim the returned list without touching items, but
     * the YyEmotion objects are shared.
     */
    private fun copyItems(): List<YyEmotion> {
        val copy = ArrayList<YyEmotion>()
        copy.addAll(items)
        return copy
    }

    /**
     * Each page holds colums*rows cells, and the last cell is reserved for a delete item, so
     * pageSize is one less. pageCount rounds up. With the 58 items listed in init and 7x3 cells,
     * pageSize is 20 and pageCount is 2 + 1 = 3. The third page gets items 40..57, two blank items
     * and the delete item. colums*rows must be at least 2: a product of 1 makes pageSize 0, and
     * the division throws ArithmeticException.
     */
    fun paginate(colums: Int, rows: Int): List<List<YyEmotion>> {
        val pages = ArrayList<List<YyEmotion>>()
        val itmes = copyItems()

        val pageSize = colums * rows - 1
        val pageCount = itmes.size / pageSize + if (itmes.size % pageSize == 0) 0 else 1
        for (i in 0 until pageCount) {
            // the start position for the current page
            val start = i * pageSize
            var end = start + pageSize
            if (end > itmes.size) {
                end = itmes.size
            }
            val page = ArrayList<YyEmotion>()
            for (j in start until end) {
                page.add(itmes[j])
            }

            // fill the last page up with blank items
            if (i == pageCount - 1) {
                // Only the last page can come up short. Padding it with blanks keeps the delete
                // item in the final cell of every page.
                if (page.size < pageSize) {
                    val blankCount = pageSize - page.size
                    for (j in 0 until blankCount) {
                        page.add(YyEmotion(0, "", EmojiUtils.blankTag))
                    }
                }
            }

            // every page ends with a delete item
            page.add(YyEmotion(0, "", EmojiUtils.deleteTag))

            pages.add(page)
        }
        return pages
    }
}
