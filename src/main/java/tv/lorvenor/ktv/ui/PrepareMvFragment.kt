/*
 * Shows the singer's avatar, the first requested song, the request count and a prepare tip while
 * an MV is being readied. Two view models scoped to the activity feed it: SongSelectionViewModel's
 * requested page drives the song line and count, and MVControllerViewModel supplies the singer
 * info and the countdown that rewrites the tip. onViewCreated wires these observers, starts both
 * wave animations, calls preloadMv and then fills the tip once, so the countdown value must
 * already be set by then. onDestroyView stops the waves.
 */
package tv.lorvenor.ktv.ui

import tv.athena.util.view.requireView
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.widget.image.CircleImageView
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.ktv.report.KtvEventReporter
import tv.lorvenor.ktv.ui.audiencearea.CircleWaveView
import tv.lorvenor.ktv.viewmodel.MVControllerViewModel
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.utils.StringTruncator

class PrepareMvFragment : BaseKtvRoomFragment() {

    private var mvViewModel: MVControllerViewModel? = null
    private var songViewModel: SongSelectionViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_prepare_mv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val singerInfo = mvControllerViewModel!!.getSingerInfo()

        // The avatar is loaded only when the singer info and its URL are non-empty; otherwise the
        // layout's own image stays.
        if (!TextUtils.isEmpty(singerInfo?.avatarUrl)) {
            val imageService = ServiceLocator.get(IImageService::class.java)!!
            imageService.loadUrl(singerInfo!!.avatarUrl!!, requireView().findViewById<CircleImageView>(R.id.singerAvatar),
                    R.drawable.default_portrait)
        }

        songViewModel = ViewModelProviders.of(activity!!).get(SongSelectionViewModel::class.java)
        // A null page, null data or an empty list all show "0"; with three songs the count reads
        // "3" and the song line shows the first song's name after the status label, or nothing
        // after it if that name is null.
        songViewModel!!.requestedSongsDataPage.observe(this, Observer { page ->
            if (page != null && page.data != null) {
                val songs = page.data!!
                if (songs.size > 0) {
                    requireView().findViewById<TextView>(R.id.prepareSong).text = "${getString(R.string.top_sing_status)}: ${page.data?.get(0)?.mv?.songName ?: ""}"
                    requireView().findViewById<TextView>(R.id.songsPrepareEntrance).text = "${songs.size}"
                } else {
                    requireView().findViewById<TextView>(R.id.songsPrepareEntrance).text = "0"
                }
            } else {
                requireView().findViewById<TextView>(R.id.songsPrepareEntrance).text = "0"
            }
        })

        // A null countdown is ignored; any other value rebuilds the whole tip rather than only the
        // number.
        mvControllerViewModel!!.countDownLiveData.observe(this, Observer { countDown ->
            if (countDown == null) {
                return@Observer
            } else {
                updateTipsText()
            }
        })

        requireView().findViewById<CircleWaveView>(R.id.waveViewOne).startWave()
        requireView().findViewById<CircleWaveView>(R.id.waveViewTwo).startWave()

        // Tapping the count raises openMvChosenFlag on the room view model, if there is one, and
        // then logs the event.
        requireView().findViewById<TextView>(R.id.songsPrepareEntrance).setOnClickListener {
            getRoomViewModel()?.apply {
                openMvChosenFlag?.value = true
            }
            KtvEventReporter.reportEvent0118()
        }

        mvControllerViewModel!!.preloadMv()
        updateTipsText()
    }

    /**
     * The tip takes the nickname (empty when absent) shortened with truncateBytes at 13 and
     * renders HTML from the string resource. For example, countdown 5 picks the countdown template
     * with the number, while 0 or below picks the plain ready template.
     */
    private fun updateTipsText() {
        val countDown = mvControllerViewModel!!.countDownLiveData.value!!
        val singerInfo = mvControllerViewModel!!.getSingerInfo()
        val displayName = StringTruncator.truncateBytes(singerInfo?.nickName ?: "", 13)

        if (countDown > 0) {
            requireView().findViewById<TextView>(R.id.tvPrepareTips).text = Html.fromHtml(getString(R.string.MV_newsong_ready_countdown, displayName, countDown))
        } else {
            requireView().findViewById<TextView>(R.id.tvPrepareTips).text = Html.fromHtml(getString(R.string.MV_newsong_ready, displayName))
        }
    }

    /**
     * Resolved lazily from the activity so it shares the instance with other fragments of that
     * activity; it stays null until an activity is attached.
     */
    val mvControllerViewModel: MVControllerViewModel?
        get() {
            if (mvViewModel == null && activity != null) {
                mvViewModel = ViewModelProviders.of(activity!!).get(MVControllerViewModel::class.java)
            }
            return mvViewModel
        }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<CircleWaveView>(R.id.waveViewOne).stopWave()
        requireView().findViewById<CircleWaveView>(R.id.waveViewTwo).stopWave()
    }
}
