/*
 * Shows a tip with the number of pending requests and a bouncing arrow, driven by the
 * activity-scoped RequestCountTipsViewModel. showTips true shows the views and restarts the arrow;
 * false hides them. requestCount rewrites the tip text and hides the views at zero or below. Both
 * observers are attached in onViewCreated.
 */
package tv.lorvenor.ktv.ui

import tv.athena.util.view.requireView
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import tv.lorvenor.ktv.viewmodel.RequestCountTipsViewModel
import tv.lorvenor.main.R

class RequestCountTipsFragment : BaseKtvRoomFragment() {

    /**
     * Starts as an empty animator so isRunning checks work before the first animation; each start
     * replaces it.
     */
    private var arrowAnimator = ObjectAnimator()
    private var tipsViewModel: RequestCountTipsViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_request_count_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    private fun observeViewModel() {
        // Observers are owned by the fragment, not the view, so they are removed first to keep one
        // per LiveData when the view is recreated.
        getTipsViewModel().showTips.removeObservers(this)
        getTipsViewModel().showTips.observe(this, Observer {
            if (it!!) {
                showTipsViews()
            } else {
                hideTipsViews()
            }
        })

        getTipsViewModel().requestCount.removeObservers(this)
        getTipsViewModel().requestCount.observe(this, Observer { count ->
            if (count!! <= 0) {
                hideTipsViews()
            }
            val tipsText = String.format(context!!.getString(R.string.audience_apply_toast), count.toString())
            requireView().findViewById<TextView>(R.id.request_mic_tips).text = tipsText
        })
    }

    private fun startArrowAnimation() {
        if (arrowAnimator.isRunning) {
            arrowAnimator.end()
        }
        // Moves the whole fragment view from -3 to 3 to -3 over 1000 ms; repeatCount 4 in reverse
        // mode gives five runs, about five seconds.
        arrowAnimator = ObjectAnimator.ofFloat(view, "translationY", -3.0f, 3.0f, -3.0f).apply {
            duration = 1000
            repeatCount = 4
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    private fun showTipsViews() {
        requireView().findViewById<TextView>(R.id.request_mic_tips).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.request_count_arrow).visibility = View.VISIBLE
        startArrowAnimation()
    }

    private fun hideTipsViews() {
        if (arrowAnimator.isRunning) {
            arrowAnimator.end()
        }
        requireView().findViewById<TextView>(R.id.request_mic_tips).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.request_count_arrow).visibility = View.INVISIBLE
    }

    /**
     * Resolved lazily from the activity; if no activity is attached before the first call, the
     * null assertion throws.
     */
    private fun getTipsViewModel(): RequestCountTipsViewModel {
        if (tipsViewModel == null && activity != null) {
            tipsViewModel = ViewModelProviders.of(activity!!).get(RequestCountTipsViewModel::class.java)
        }
        return tipsViewModel!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
