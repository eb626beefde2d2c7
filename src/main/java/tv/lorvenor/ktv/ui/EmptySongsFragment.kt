/*
 * Placeholder shown when the room's song list is empty. Its button sets openSongSelectionFlag to
 * true on the activity-scoped room view model to ask for song selection. It then reports a click
 * event whose property map, built by KtvStatsProperty, carries key3 set to "4", under the current
 * user's id.
 */
package tv.lorvenor.ktv.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.auth.api.AccountManager
import tv.lorvenor.main.R
import tv.lorvenor.utils.KtvStatsProperty

class EmptySongsFragment : BaseKtvRoomFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_empty_songs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(R.id.ktvChooseSong) as Button).setOnClickListener {
            // Nothing is set if the fragment has no activity or the flag is null.
            getRoomViewModel()?.openSongSelectionFlag?.value = true
            val property = KtvStatsProperty.buildProperty().apply {
                putString("key3", "4")
            }
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0100", property)
        }
    }

    /**
     * This cache replaces the base one for this fragment, and the base onDestroyView clears it
     * through the override.
     */
    private var viewCache4: HashMap<Int, View?>? = null

    override fun findCachedView(id: Int): View? {
        if (null == viewCache4) viewCache4 = HashMap()
        return viewCache4?.get(id) ?: view?.findViewById<View?>(id)?.apply {
            viewCache4?.put(id, this)
        }
    }

    override fun clearViewCache() {
        viewCache4?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
