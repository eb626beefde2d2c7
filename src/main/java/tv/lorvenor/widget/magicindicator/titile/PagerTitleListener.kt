package tv.lorvenor.widget.magicindicator.titile

// 页面标题的状态回调接口
interface PagerTitleListener {

    /**
     * 选中
     *
     * @param index 下标
     * @param totalCount 总页数
     */
    fun onSelected(index: Int, totalCount: Int)

    /**
     * 正在进入
     *
     * @param index      下标
     * @param totalCount 总页数
     * @param enterPercent 进入百分比
     * @param leftToRight  是否从左向右
     */
    fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean)

    // 取消选中
    fun onDeselected(index: Int, totalCount: Int)

    /**
     * 正在离开
     *
     * @param index      下标
     * @param totalCount 总页数
     * @param leavePercent 离开百分比
     * @param leftToRight  是否从左向右
     */
    fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean)
}
