/*
 * Shows the melody room's singing panel, driven by the activity-scoped MelodyViewModel: round
 * updates refresh the "n /10" counter, and countdown stage changes choose which panel is visible.
 * In the PREROB and ROBBING stages the lead singer's portrait, song line and lyric show; in
 * SINGING only a user for whom isSinger() is true sees the lyric lines; any other stage hides
 * everything and clears singerUid. Each panel refresh reloads song data, records singerUid and
 * asks FollowRepository for the follow relation, which decides whether the follow button appears.
 * Follow clicks and event-bus follow/unfollow messages keep that button in step, and all Rx
 * subscriptions live in disposables until the view is destroyed.
 */
package tv.lorvenor.melody.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.IdRes
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_melodyroom_sing.*
import tv.athena.annotations.SlyMessageHandler
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.melody.Status
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.melody.data.CountDownStatus
import tv.lorvenor.melody.ui.anim.createFadeInFromLeft
import tv.lorvenor.melody.ui.anim.createFadeOutToRight
import tv.lorvenor.melody.viewmodel.MelodyViewModel
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import tv.lorvenor.roomchat.api.roomchatevent.SecondLongEvent

class SingFragment : LorvenorBaseFragment() {

    companion object {

        const val TAG = "SingFragment"
    }

    /**
     * Null until initViewModel runs in onViewCreated; taken from the host activity, so it is the
     * same instance other callers using that activity receive.
     */
    private var viewModel: MelodyViewModel? = null

    /**
     * Uid of the lead singer currently shown, with 0 meaning none; checkFollowState, the follow
     * click and both event handlers compare against it.
     */
    private var singerUid: Long = 0L

    /**
     * Both animations are created lazily on first use, reused afterwards, and cancelled and
     * dropped in onDestroyView.
     */
    private var animationIn: Animation? = null

    private var animationOut: Animation? = null

    /**
     * Holds the follow and follow-state subscriptions; clearing it in onDestroyView disposes them
     * so late replies no longer reach the view properties.
     */
    private val disposables = CompositeDisposable()

    /**
     * True while the lead-singer block is shown; tv_follow is only ever set VISIBLE when this is
     * true, so the button cannot appear over a hidden block.
     */
    private var singVisible = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_melodyroom_sing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViewModel must come first: observeViewModel reaches viewModel through safe calls and
        // would silently register nothing, and the follow click asserts it non-null.
        initViewModel()
        observeViewModel()
    }

    private fun hideAllViews() {
        KLog.debug(TAG, "hideAll")
        // 0 matches no view id, so both blocks take their hide branch and the container animates
        // out.
        setPanelVisibility(0)
    }

    private fun showLeadSingerView() {
        updateSongInfo()
        setPanelVisibility(R.id.lead_singer_portrait)
    }

    private fun showSingerLyricView() {
        updateSongInfo()
        setPanelVisibility(R.id.singer_lyric_first)
    }

    /**
     * Does nothing when there is no song detail; singerUid is set before checkFollowState because
     * that request captures it.
     */
    private fun updateSongInfo() {
        val songDetail = viewModel?.getSongDetail()
        songDetail?.apply {
            this@SingFragment.singerUid = leadUserInfo.uid
            checkFollowState()
            ServiceLocator.getService(IImageService::class.java)?.loadUrl(
                    leadUserInfo.avatarUrl
                            ?: "",
                    lead_singer_portrait,
                    R.drawable.default_portrait
            )
            lead_singer_name.text = leadUserInfo.nickName
            // Joins names with commas and no spaces, e.g. A and B give "A,B"; a null list leaves
            // it empty, so the line reads "<song> - ". Inside let, this.singers still means the
            // song detail's list, not the local string.
            var singers = ""
            singers.let {
                if (this.singers != null) {
                    for (singer in this.singers) {
                        if (singers.isNotEmpty()) {
                            singers += ","
                        }
                        singers += singer.name
                    }
                }
            }
            // 歌曲名
            song_owner.text = "${prettySongName} - $singers"
            // 歌词
            song_lyric.text = leadLyrics
            singer_lyric_first.text = leadLyrics
            singer_lyric_last.text = singLyrics

            val portrait = lead_singer_portrait
            // Re-bound on every refresh so a tap opens the dialog for the current lead singer.
            portrait.setOnClickListener(PersonalDialogClickListener(leadUserInfo, this@SingFragment))
        }
    }

    /**
     * Picks at most one block by id: the lead_singer_portrait id shows the singer block, the
     * singer_lyric_first id shows the lyric block, and any other value hides both. Example:
     * R.id.singer_lyric_first hides the singer block, sets singVisible false, and shows sing_tips
     * plus both lyric lines. It returns early without a view, because the synthetic properties
     * need one.
     */
    private fun setPanelVisibility(@IdRes viewId: Int) {
        if (view == null) {
            return
        }
        val portrait = lead_singer_portrait
        if (portrait.id == viewId) {
            lead_singer_portrait.visibility = View.VISIBLE
            lead_singer_name.visibility = View.VISIBLE
            singVisible = true

            song_owner.visibility = View.VISIBLE
            song_remaining.visibility = View.VISIBLE
            song_lyric.visibility = View.VISIBLE
            melody_tip.visibility = View.VISIBLE
            musicAnimView.visibility = View.VISIBLE
            musicAnimView.start()
        } else {
            lead_singer_portrait.visibility = View.GONE
            lead_singer_name.visibility = View.GONE
            singVisible = false
            // The follow button is only hidden here; it comes back only through the follow-state
            // reply or the unfollow handler.
            tv_follow.visibility = View.GONE

            song_owner.visibility = View.GONE
            song_remaining.visibility = View.GONE
            song_lyric.visibility = View.GONE
            melody_tip.visibility = View.GONE
            musicAnimView.reset()
            musicAnimView.visibility = View.GONE
        }

        val singerLyricFirst = singer_lyric_first
        if (singerLyricFirst.id == viewId) {
            sing_tips.visibility = View.VISIBLE
            singer_lyric_first.visibility = View.VISIBLE
            singer_lyric_last.visibility = View.VISIBLE
        } else {
            sing_tips.visibility = View.GONE
            singer_lyric_first.visibility = View.GONE
            singer_lyric_last.visibility = View.GONE
        }

        // Animates only on a real transition: the fade-out plays only if the container was not
        // already GONE, and the fade-in only if it was not VISIBLE. That way a switch from the
        // singer block to the lyric block keeps the container up without replaying anything.
        if (viewId == 0) {
            // invisible
            if (cl_mr_sing.visibility == View.GONE) {
                // do nothing
            } else {
                playAnimationOut(cl_mr_sing)
            }
            cl_mr_sing.visibility = View.GONE
        } else {
            // visible
            if (cl_mr_sing.visibility != View.VISIBLE) {
                playAnimationIn(cl_mr_sing)
            }
            cl_mr_sing.visibility = View.VISIBLE
        }
    }

    private fun playAnimationIn(view: View) {
        if (animationIn == null) {
            animationIn = createFadeInFromLeft()
        }
        view.startAnimation(animationIn)
    }

    private fun playAnimationOut(view: View) {
        if (animationOut == null) {
            animationOut = createFadeOutToRight()
        }
        view.startAnimation(animationOut)
    }

    override fun onDestroyView() {
        // Disposing first stops pending callbacks from touching views that are about to go; the
        // animations are nulled so the next view gets fresh ones.
        disposables.clear()
        musicAnimView.release()
        animationIn?.cancel()
        animationOut?.cancel()
        animationOut = null
        animationIn = null
        super.onDestroyView()
    }

    private fun observeViewModel() {
        // The panel starts hidden until a stage arrives; observers are removed before being added
        // so a recreated view does not register duplicates.
        hideAllViews()
        viewModel?.roundLive?.removeObservers(this)
        viewModel?.roundLive?.observe(this, object : Observer<Int?> {
            override fun onChanged(it: Int?) {
                if (it != null) {
                    // Shows the value plus one, so 2 renders as a bold black 3 followed by " /10";
                    // null values are ignored.
                    song_remaining.setText(
                            Html.fromHtml("<b><font color='black'>${it + 1}</font></b> /10"),
                            TextView.BufferType.SPANNABLE
                    )
                }
            }
        })
        viewModel?.countDownStatus?.removeObservers(this)
        viewModel?.countDownStatus?.observe(this, object : Observer<CountDownStatus?> {
            override fun onChanged(status: CountDownStatus?) {
                status?.apply {
                    when (stageId) {
                        Status.PREROB -> {
                            showLeadSingerView()
                        }
                        Status.ROBBING -> {
                            showLeadSingerView()
                        }
                        Status.SINGING -> {
                            val vm = viewModel
                            // In SINGING, a user for whom isSinger() is false sees nothing, even
                            // though singerUid keeps its earlier value.
                            if (vm != null && vm.isSinger()) {
                                showSingerLyricView()
                            } else {
                                hideAllViews()
                            }
                        }
                        else -> {
                            // Resetting singerUid makes both event handlers and any pending
                            // follow-state reply ignore the previous singer.
                            singerUid = 0L
                            hideAllViews()
                        }
                    }
                }
            }
        })
        tv_follow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The uid is captured at click time, so the report and the posted event name the
                // singer actually followed even if the stage changes before the reply. Only code 0
                // counts as success: it reports, hides the button, toasts, and posts the same
                // LongPairEvent type that onKrFollowSingerSuccess handles.
                val followedUid = singerUid
                viewModel!!.follow(followedUid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { result ->
                                    if (result.code == 0) {
                                        reportMelodyInteract(followedUid)

                                        tv_follow.visibility = View.INVISIBLE
                                        // 提示关注用户成功
                                        ToastUtils.showFor(getString(R.string.profile_follow_success_toast), 0)
                                        EventBus.post(LongPairEvent(AccountManager.getUserId(), followedUid))
                                    }
                                },
                                CheckFollowErrorHandler.instance
                        )
                        .let { disposables.add(it) }
            }
        })
    }

    /**
     * 埋点
     */
    private fun reportMelodyInteract(items: Long) {
        // The IAppflyerEventReporter call is skipped when the service is absent. With no room in
        // RoomHolder, key1 to key3 become the string "null", because toString is called on the
        // nullable value.
        ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("melody_interact")
        HiidoReporter.reportEvent(
                "7024",
                "0156",
                mapOf(
                        "key1" to (RoomHolder.getRoom()?.status).toString(),
                        "key2" to (RoomHolder.getRoom()?.roomType).toString(),
                        "key3" to (RoomHolder.getRoom()?.roomId).toString(),
                        "key4" to items.toString(),
                        "key5" to ("1").toString(),
                        "key6" to ("1").toString()
                )
        )
    }

    /**
     * 请求关注状态
     */
    private fun checkFollowState() {
        // requestUid is compared with singerUid when the reply arrives: if singer A's request is
        // still pending after singer B is shown, A's reply is dropped. Otherwise it acts only on
        // code 0 with a nonzero singer who is not the current user. States 0 and 2 show the button
        // while the singer block is up, 1 and 3 hide it, and any other state is only logged. If
        // the singer is the current user, the button becomes INVISIBLE and keeps its space.
        val requestUid = singerUid
        FollowRepository.getFollowRelationShip(AccountManager.getUserId(), requestUid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            if (requestUid != singerUid) {
                                // Reply for an earlier singer; ignore it.
                            } else if (result.code == 0 && singerUid != 0L && singerUid != AccountManager.getUserId()) {
                                KLog.info(TAG, "followStateWithUser: ${result.code},${result.data.state}")
                                when (result.data.state) {
                                    0 -> {
                                        if (singVisible) tv_follow.visibility = View.VISIBLE else tv_follow.visibility = View.GONE
                                    }
                                    2 -> {
                                        if (singVisible) tv_follow.visibility = View.VISIBLE else tv_follow.visibility = View.GONE
                                    }
                                    1 -> {
                                        tv_follow.visibility = View.GONE
                                    }
                                    3 -> {
                                        tv_follow.visibility = View.GONE
                                    }
                                    else -> {
                                        KLog.info(TAG, "followState error: ${result.data.state}")
                                    }
                                }
                            } else if (result.code == 0 && singerUid == AccountManager.getUserId()) {
                                tv_follow.visibility = View.INVISIBLE
                            }
                        },
                        FollowErrorHandler.instance
                )
                .let { disposables.add(it) }
    }

    @SlyMessageHandler
    fun onKrFollowSingerSuccess(event: LongPairEvent) {
        KLog.debug(TAG, "onKrFollowSingerSuccess event: $event")
        //跟当前主播关注状态同步
        if (event.second == singerUid && singerUid != 0L) {
            tv_follow.visibility = View.INVISIBLE
        }
    }

    @SlyMessageHandler
    fun onKrUnfollowSingerSuccess(event: SecondLongEvent) {
        KLog.debug(TAG, "onKrUnfollowSingerSuccess event: $event")
        //跟当前主播关注状态同步
        if (event.second == singerUid && singerUid != 0L) {
            tv_follow.visibility = if (singVisible) View.VISIBLE else View.GONE
        }
    }

    private fun initViewModel() {
        // The fragment must be attached here, since activity is asserted non-null.
        viewModel = ViewModelProviders.of(activity!!)[MelodyViewModel::class.java]
    }
}
