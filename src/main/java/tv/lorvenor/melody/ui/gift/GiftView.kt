/*
 * A frame layout that hosts a gift control driven by a view model scoped to a fragment.
 * bindFragment must run first: it observes a countdown, which disables the control and shows the
 * number while it is positive. It also observes a gift count, which is shown only when positive,
 * loads the gifts and routes clicks to sending a gift. Before binding, reset does nothing.
 */
package tv.lorvenor.melody.ui.gift

import android.animation.LayoutTransition
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import tv.lorvenor.main.R

class GiftView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?, defStyle: Int =
        0
) : FrameLayout(context, attrs, defStyle) {

    private var viewModel: GiftViewModel? = null

    init {
        View.inflate(context, R.layout.melody_view_gift_control, this)
        // Animates child visibility changes, such as the labels being shown and hidden.
        layoutTransition = LayoutTransition()
    }

    fun bindFragment(activity: Fragment) {
        viewModel = ViewModelProviders.of(activity).get(GiftViewModel::class.java)

        viewModel?.countdownLiveData?.observe(activity, Observer<Int?> {
            // Null values are ignored, which leaves the previous state in place.
            it ?: return@Observer
            if (it > 0) {
                isClickable = false
                isEnabled = false
                findViewById<TextView>(R.id.giftTime).visibility = View.VISIBLE
                findViewById<TextView>(R.id.giftTime).text = it.toString()
            } else {
                isClickable = true
                isEnabled = true
                // INVISIBLE keeps the label's space, so the layout does not shift.
                findViewById<TextView>(R.id.giftTime).visibility = View.INVISIBLE

            }
        })

        viewModel?.giftCountLiveData?.observe(activity, Observer<Int> {
            it ?: return@Observer
            if (it > 0) {
                findViewById<TextView>(R.id.giftCount).visibility = View.VISIBLE
                findViewById<TextView>(R.id.giftCount).text = it.toString()
            } else {
                findViewById<TextView>(R.id.giftCount).visibility = View.INVISIBLE
            }
        })

        // Called after both observers are attached, with the fragment as lifecycle owner.
        viewModel?.loadAllGifts()

        setOnClickListener {
            viewModel?.sendGift()
        }

    }

    fun reset() {
        viewModel?.release()
    }


}
