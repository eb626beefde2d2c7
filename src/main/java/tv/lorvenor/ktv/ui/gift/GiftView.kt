/*
 * Inflates the gift control layout and ties it to a fragment-scoped GiftViewModel. Once
 * bindFragment runs, a positive countdown disables the view and shows the seconds, and a positive
 * count shows the badge. A click asks the view model to send a gift. The click listener is only
 * set in bindFragment, so clicks do nothing before it is called. release forwards to the view
 * model.
 */
package tv.lorvenor.ktv.ui.gift

import android.animation.LayoutTransition
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.view_gift_control.*
import tv.lorvenor.main.R

class GiftView @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var viewModel: GiftViewModel? = null

    init {
        View.inflate(context, R.layout.view_gift_control, this)
        setLayoutTransition(LayoutTransition())
    }

    fun bindFragment(activity: Fragment) {
        // ViewModelProviders.of scopes the model to the fragment, so binding again with the same
        // fragment reuses one instance.
        viewModel = ViewModelProviders.of(activity).get(GiftViewModel::class.java)
        viewModel?.giftTimeLiveData?.observe(activity, Observer {
            it ?: return@Observer

            // While the countdown is positive the whole view stays disabled; a value of 0 or less
            // re-enables it and hides the timer.
            if (it > 0) {
                this@GiftView.setClickable(false)
                this@GiftView.setEnabled(false)
                giftTime.visibility = View.VISIBLE
                giftTime.text = "$it"
            } else {
                this@GiftView.setClickable(true)
                this@GiftView.setEnabled(true)
                giftTime.visibility = View.INVISIBLE
            }
        })
        viewModel?.giftCountLiveData?.observe(activity, Observer {
            it ?: return@Observer

            // A count of 0 hides the badge instead of showing "0".
            if (it > 0) {
                giftCount.visibility = View.VISIBLE
                giftCount.text = "$it"
            } else {
                giftCount.visibility = View.INVISIBLE
            }
        })
        viewModel?.fetchAllGifts()
        setOnClickListener {
            viewModel?.sendGift()
        }
    }

    fun release() {
        viewModel?.release()
    }
}
