package tv.lorvenor.widget.magicindicator.titile

/**
 * 提供四个参数, 表示View的中间内容区域的left, right, top, bottom
 */
interface ContentPositionProvider : PagerTitleListener {
    /**
     * @return text内容区域左侧
     */
    val contentLeft: Int

    /**
     * @return text内容区域顶部
     */
    val contentTop: Int

    /**
     * @return text内容区域右侧
     */
    val contentRight: Int

    /**
     * @return text内容区域底部
     */
    val contentBottom: Int
}
