/*
 * Lays a full-window guide over an activity by adding a LorvenorGuidView to the window's decor
 * view. The constructor builds the guide view and wires its callbacks. show adds the view and
 * passes on the text, arrow point and highlight data. A touch that starts on the guide removes it
 * and then calls the dismiss callback.
 */
package tv.lorvenor.widget.guidview

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

class GuidOverlay(activity: Activity, dismissCallback: ()->Unit, clickCallback: () -> Unit) {

    private var decorView: ViewGroup? = null
    private var guidView: LorvenorGuidView? = null

    init {
        val window = activity.window
        decorView = window.decorView as ViewGroup
        guidView = LorvenorGuidView(activity)
        // The view leaves the decor before the caller's callback runs, so the guide is already
        // gone inside that callback.
        guidView?.dismissCallback = {
            decorView?.removeView(guidView)
            dismissCallback()
        }
        guidView?.touchCallBack = {
            clickCallback()
        }
    }

    fun removeGuid(){
        decorView?.removeView(guidView)
    }

    fun show(text: String, arrowInfo: ArrowInfo, heightLightInfo: HeightLightInfo){
        attachAndShow(text, arrowInfo, heightLightInfo)
    }


    private fun attachAndShow(text: String, arrowInfo: ArrowInfo, heightLightInfo: HeightLightInfo){
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)
        // Added with match-parent size, so the guide covers the whole decor view.
        decorView?.addView(guidView, params)
        guidView?.show(text, arrowInfo, heightLightInfo)
    }
}
