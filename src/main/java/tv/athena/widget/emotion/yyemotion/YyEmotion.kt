package tv.athena.widget.emotion.yyemotion

/**
 *
 * emotion bean
 *
 */
class YyEmotion {
    /**
     * code is the text that goes into the input. desc marks delete and blank cells.
     */
    val resId: Int//res id
    val code: String
    var desc: String //label
    var text: String = "" // display text, e.g. "[微笑]"

    // Alias the registry indexes the emotion under.
    val alias: String
        get() = desc

    constructor(resId: Int, code: String, desc: String) {
        this.resId = resId
        this.code = code
        this.desc = desc
    }
}
