/*
 * End-of-song screen. It reads the finished singer's data once from the activity-scoped
 * MVControllerViewModel and fills in the avatar, a closing message with the nickname, the number
 * of gifts received and a tip for the singer. The data is read only in onViewCreated and not
 * observed, so the screen shows nothing from the model if the value is null then, and later
 * changes do not redraw it.
 */
package tv.lorvenor.ktv.ui

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.widget.image.CircleImageView
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.ktv.viewmodel.MVControllerViewModel
import tv.lorvenor.main.R

class EndSongsFragment : BaseKtvRoomFragment() {

    private var musicViewModel: MVControllerViewModel? = null

    /**
     * The model is fetched on first use and kept. It returns null while the fragment has no
     * activity.
     */
    private fun getMusicViewModel(): MVControllerViewModel? {
        val activity = activity
        if (musicViewModel == null && activity != null) {
            musicViewModel = ViewModelProviders.of(activity).get(MVControllerViewModel::class.java)
        }
        return musicViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_end_songs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val musicViewModel = getMusicViewModel()

        musicViewModel?.endSingDataLiveData?.value?.let {
            // The avatar loads only when a URL is present and an image service is registered;
            // otherwise the layout's own image stays.
            it.userInfo.avatarUrl?.let { url ->
                val service = ServiceLocator.getService<IImageService>(IImageService::class.java)
                service?.let {
                    service.loadUrl(url, findCachedView(R.id.musicAvatar) as CircleImageView, R.mipmap.ic_launcher)
                }
            }
            (findCachedView(R.id.end_sing_msg) as TextView).text =
                    getString(R.string.mv_finish_singing_text, it.userInfo.nickName)


            // A count of 5 gives the rose drawable on the left and "x 5". A count of 0 or less
            // clears the drawables and shows the no-gifts string. The nullable casts let a missing
            // gift_text view be skipped.
            if (it.receiveCount > 0) {
                (findCachedView(R.id.gift_text) as TextView?)?.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.dialog_rose), null, null, null)
                (findCachedView(R.id.gift_text) as TextView?)?.text = "x ${it.receiveCount}"
            } else {
                (findCachedView(R.id.gift_text) as TextView?)?.setCompoundDrawables(null, null, null, null)
                (findCachedView(R.id.gift_text) as TextView?)?.setText(R.string.singer_finish_no_gifts)
            }

            // Inside this branch the uid matches, so the tip is made visible. For other users it
            // keeps the visibility set in the layout.
            if (it.userInfo.uid == AccountManager.getUserId()) {
                (findCachedView(R.id.tips) as TextView).visibility =
                        if (it.userInfo.uid != AccountManager.getUserId()) View.INVISIBLE else View.VISIBLE
            }
        }


    }

    /**
     * Per-fragment view cache, emptied when the view is destroyed.
     */
    private var viewCache5: HashMap<Int, View?>? = null

    override fun findCachedView(id: Int): View? {
        if (null == viewCache5) viewCache5 = HashMap()
        return viewCache5?.get(id) ?: view?.findViewById<View?>(id)?.apply {
            viewCache5?.put(id, this)
        }
    }

    override fun clearViewCache() {
        viewCache5?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
