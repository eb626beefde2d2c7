package tv.lorvenor.widget.quicksidebar.listener;

/**
 * QuickSideBarView的主要Listener事件.
 *
 */
public interface SideBarListener {

    /**
     * 将当前Touch事件点对应的Tip传出.
     *
     * @param TipString Tip内容
     * @param TipPosition Tip位置中心
     */
    public void onTipChanged(String TipString, int TipPosition,float h);

    /**
     * 是否当前处于QuickSideBarView的touch状态
     *
     * @param isTouch 是否处于touch状态
     */
    public void onTouchChanged(boolean isTouch);

}
