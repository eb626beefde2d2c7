/*
 * Shows the per-round stage overlay of a melody room by observing countDownStatus from the
 * activity-scoped MelodyViewModel and mapping each stage to one group of views through
 * updateStateVisibility. A result view plays its sound and entry animation only the first time it
 * appears. The fragment also tracks the current singer in singerUid and whether the user follows
 * them, and these two values drive the follow button. checkFollowState asks FollowRepository for
 * the relationship, the button's click sends a follow request, and follow and unfollow events
 * arriving through the binder update the button. initViewModel must run before bindListeners, and
 * all Rx subscriptions are disposed in onDestroy.
 */
package tv.lorvenor.melody.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.view.animation.FastOutLinearInInterpolator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.Toast
import com.opensource.svgaplayer.SVGAImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_melodyroom_sing_state.*
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.FollowRelationShip
import tv.lorvenor.homeui.bean.FollowResult
import tv.lorvenor.homeui.bean.melody.Status
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.melody.data.CountDownStatus
import tv.lorvenor.melody.util.MelodySound
import tv.lorvenor.melody.viewmodel.MelodyViewModel
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import tv.lorvenor.roomchat.api.roomchatevent.SecondLongEvent

class SingStateFragment : LorvenorBaseFragment() {

    /**
     * Shared with the host activity; stays null until initViewModel runs in onViewCreated.
     */
    private var viewModel: MelodyViewModel? = null
    /**
     * Uid of the player who won the rob, set in updateSingerInfo; 0 means no singer, and follow
     * replies and events are then ignored.
     */
    private var singerUid = 0L
    /**
     * Fades in the success background; cancelled before each restart and in onDestroy.
     */
    private var successBgAnimator: ValueAnimator? = null

    /**
     * Holds the follow and relationship subscriptions so onDestroy can dispose them.
     */
    private val disposables = CompositeDisposable()

    /**
     * true will visible, false always gone
     */
    private var followVisible = true
    /**
     * Starts true so the follow button stays hidden until checkFollowState reports a state of 0 or
     * 2.
     */
    private var following = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_melodyroom_sing_state, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must precede bindListeners: with a null viewModel the countDownStatus observer would
        // never be registered.
        initViewModel()
        bindListeners()
    }

    private fun bindListeners() {
        // Hides every stage view, since id 0 matches none of them.
        resetStateViews()
        singer_portrait.setOnClickListener {
            // Opens the profile for viewModel.currentUid, not singerUid; fragmentManager!! throws
            // if the fragment is detached.
            ServiceLocator.getService(INavigator::class.java)?.navigateMelodyPersonalDialogFragment(fragmentManager!!, viewModel?.currentUid, 1, true)
        }
        // Each emitted stage selects exactly one display; a null status is skipped.
        viewModel?.countDownStatus?.observe(this, Observer<CountDownStatus> {
            it?.apply {
                when (stageId) {
                    Status.ROBFAILRESULT -> {
                        showLostState()
                    }
                    Status.RECOGNIZING -> {
                        showRecognizingView()
                    }
                    Status.ROBSUCCRESULT -> {
                        if (viewModel?.isSinger() == true) {
                            // The singer and the audience get different rob-success texts, and
                            // only the audience sees the singer's name.
                            showRobSuccessSingerView()
                        } else {
                            showRobSuccessAudienceView()
                        }
                    }
                    Status.SINGING -> {
                        if (viewModel?.isSinger() == true) {
                            // While singing, the singer sees no overlay and the audience sees the
                            // portrait with music animations.
                            resetStateViews()
                        } else {
                            showSingerAnimations()
                        }
                    }
                    Status.SINGRESULT -> {
                        // With no singResult nothing changes; a failed singer whose hp is 0 is
                        // shown as eliminated rather than failed.
                        viewModel?.singResult?.apply {
                            if (singSucc) {
                                showSingSuccessView()
                            } else {
                                if (singingPlayer.hp == 0) {
                                    showEliminatedView()
                                } else {
                                    showSingFailView()
                                }
                            }
                        }
                    }
                    else -> {
                        followVisible = true
                        // Clearing the uid makes late relationship replies and follow events for
                        // the old singer no-ops.
                        singerUid = 0
                        resetStateViews()
                    }
                }
            }
        })
        tv_follow.setOnClickListener {
            // Captured at click time so the reply reports and posts the uid actually followed,
            // even if singerUid changes first.
            val followedUid = singerUid
            viewModel!!.follow(followedUid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<FollowResult> {
                // Only code 0 counts as success; other codes are dropped without feedback.
                if (it.code == 0) {
                    reportMelodyInteract(followedUid)
                    tv_follow.visibility = View.INVISIBLE
                    ToastUtils.showFor(getString(R.string.profile_follow_success_toast), Toast.LENGTH_SHORT)
                    // The pair is (current user, followed uid); when delivered through the binder,
                    // onKrFollowSingerSuccess is what sets following to true.
                    EventBus.post(LongPairEvent(AccountManager.getUserId(), followedUid))
                }
            }, Consumer { CheckFollowErrorLogger.logCheckFollowError(it) }).apply {
                disposables.add(this)
            }
        }
        // Makes the lost background swallow taps so they do not reach views beneath it.
        sing_lost_bg?.setOnClickListener(NoOpClickListener)
    }

    private fun showSingerAnimations() {
        // The second call decides the final state: singer_portrait stays visible for any nonzero
        // id, so after both calls the portrait, music and wave animations show.
        updateStateVisibility(R.id.singer_portrait)
        updateStateVisibility(R.id.sing_music_anim)
    }

    private fun showRecognizingView() {
        updateStateVisibility(R.id.svga_recognizing)
    }

    private fun showSingSuccessView() {
        // Checked before updateStateVisibility so repeated SINGRESULT emissions do not replay the
        // sound and animation.
        if (sing_success.visibility != View.VISIBLE) {
            MelodySound.playSound("success")
            playSuccessBgAnimation()
        }
        updateStateVisibility(R.id.sing_success)
        // Success text gets its own colour; fail, eliminated and lost use white.
        result_tip.setTextColor(Color.parseColor("#FFEC00"))
        result_tip.setText(R.string.room_sing_succ)
    }

    private fun showSingFailView() {
        if (sing_fail_face.visibility != View.VISIBLE) {
            MelodySound.playSound("fail")
            showFlagAnimation(sing_fail_face)
        }
        updateStateVisibility(R.id.sing_fail_face)
        result_tip.setTextColor(Color.parseColor("#FFFFFF"))
        result_tip.setText(R.string.room_sing_fail)
    }

    private fun showEliminatedView() {
        if (sing_eliminate_face.visibility != View.VISIBLE) {
            MelodySound.playSound("eliminate")
            showFlagAnimation(sing_eliminate_face)
        }
        updateStateVisibility(R.id.sing_eliminate_face)
        result_tip.setTextColor(Color.parseColor("#FFFFFF"))
        if (viewModel?.isSinger() == true) {
            result_tip.setText(R.string.room_sing_out_singer)
        } else {
            val robSingerNickName = viewModel?.robSuccResult?.robbingPlayer?.userInfo?.nickName ?: ""
            // Audience names over 15 characters are cut, e.g. an 18-character name becomes its
            // first 15 plus "...", and a missing name becomes an empty string.
            val nickName = if (robSingerNickName.length > 15) {
                robSingerNickName.substring(0, 15) + "..."
            } else {
                robSingerNickName
            }
            result_tip.setText(getString(R.string.room_sing_out_audience, nickName))
        }
    }

    private fun showLostState() {
        if (sing_lost_bg.visibility != View.VISIBLE) {
            MelodySound.playSound("lost")
            // The visibility check uses sing_lost_bg but the animation targets sing_lost_view;
            // updateStateVisibility shows both together.
            showFlagAnimation(sing_lost_view)
        }
        updateStateVisibility(R.id.sing_lost_bg)
        result_tip.setTextColor(Color.parseColor("#FFFFFF"))
        result_tip.setText(R.string.room_rob_fail)
    }

    private fun showRobSuccessSingerView() {
        updateSingerInfo()
        updateStateVisibility(R.id.tv_rob_success_tip)
        // Must come after updateStateVisibility, which would otherwise make tv_singer visible
        // again.
        tv_singer.visibility = View.GONE
        tv_rob_success_tip.setText(R.string.room_rob_succ_singer)
    }

    private fun showRobSuccessAudienceView() {
        updateSingerInfo()
        updateStateVisibility(R.id.tv_rob_success_tip)
        tv_rob_success_tip.setText(R.string.room_rob_succ_audience)
    }

    private fun playSuccessBgAnimation() {
        // Plays the SVGA once and keeps its last frame on screen.
        sing_success.setLoops(1)
        sing_success.clearsAfterStop = false
        sing_success.startAnimation()
        successBgAnimator?.cancel()
        val background = singer_portrait_success_bg.background
        // Without a background drawable the fade is skipped, but the SVGA has already started.
        if (background == null) {
            KLog.info(TAG, "Background Not $background")
            return
        }
        // Animates the drawable's alpha from fully transparent to opaque over 1000 ms.
        successBgAnimator = ObjectAnimator.ofInt(background, "alpha", 0, 255)
        successBgAnimator!!.duration = 1000
        successBgAnimator!!.interpolator = FastOutLinearInInterpolator()
        successBgAnimator!!.start()
    }

    private fun resetStateViews() {
        // Id 0 also sets followVisible to false and hides the follow button.
        updateStateVisibility(0)
    }

    private fun updateSingerInfo() {
        viewModel?.apply {
            robSuccResult?.apply {
                // Sets singerUid before checkFollowState, which captures it; without robSuccResult
                // the lookup reuses the previous uid.
                singerUid = robbingPlayer.userInfo.uid
                // A null avatar URL becomes an empty string, and the default portrait is passed
                // for that case.
                ServiceLocator.getService(IImageService::class.java)?.loadUrl(robbingPlayer.userInfo.avatarUrl
                        ?: "", singer_portrait, R.drawable.default_portrait)
                // Names over 20 characters are cut to 20 plus "...".
                val nickName = if (robbingPlayer.userInfo.nickName.length > 20) {
                    robbingPlayer.userInfo.nickName.substring(0, 20) + "..."
                } else {
                    robbingPlayer.userInfo.nickName
                }
                tv_singer.text = nickName
            }
        }
        checkFollowState()
    }

    /**
     * Shows the view group for exactly one id and hides all others. For example, with sing_lost_bg
     * the flags, lost views, fail background and result tip show; the follow button is hidden and
     * followVisible becomes false.
     */
    private fun updateStateVisibility(@IdRes viewId: Int) {
        // The flags are cleared first and re-shown only by the fail, eliminated and lost branches.
        flag_right.visibility = View.GONE
        flag_left.visibility = View.GONE
        if (sing_fail_face.id == viewId) {
            sing_fail_face.visibility = View.VISIBLE
            flag_right.visibility = View.VISIBLE
            flag_left.visibility = View.VISIBLE
        } else {
            sing_fail_face.visibility = View.GONE
        }
        if (sing_success.id == viewId) {
            sing_success.visibility = View.VISIBLE
            // viewModel!! requires initViewModel to have run; only the singer sees the success
            // tip, animated only on its first appearance.
            if (viewModel!!.isSinger()) {
                if (result_success_tip.visibility != View.VISIBLE) {
                    result_success_tip.visibility = View.VISIBLE
                    result_success_tip.startAnimation(createResultAnimation(0F, 1F))
                }
            }
            // Success hides the flags again, after the earlier branches may have shown them.
            flag_right.visibility = View.GONE
            flag_left.visibility = View.GONE
            singer_portrait_success_bg.visibility = View.VISIBLE
        } else {
            sing_success.visibility = View.GONE
            result_success_tip.visibility = View.GONE
            singer_portrait_success_bg.visibility = View.GONE
        }
        if (sing_eliminate_face.id == viewId) {
            sing_eliminate_face.visibility = View.VISIBLE
            flag_right.visibility = View.VISIBLE
            flag_left.visibility = View.VISIBLE
        } else {
            sing_eliminate_face.visibility = View.GONE
        }
        if (sing_lost_bg.id == viewId) {
            sing_lost_bg.visibility = View.VISIBLE
            sing_lost_view.visibility = View.VISIBLE
            flag_right.visibility = View.VISIBLE
            flag_left.visibility = View.VISIBLE
        } else {
            sing_lost_bg.visibility = View.GONE
            sing_lost_view.visibility = View.GONE
        }
        if (svga_recognizing.id == viewId) {
            svga_recognizing.visibility = View.VISIBLE
            tv_recognizing.visibility = View.VISIBLE
        } else {
            svga_recognizing.visibility = View.GONE
            tv_recognizing.visibility = View.GONE
        }
        if (tv_rob_success_tip.id == viewId) {
            tv_rob_success_tip.visibility = View.VISIBLE
            tv_singer.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the tip's layout space while it is hidden.
            tv_rob_success_tip.visibility = View.INVISIBLE
            tv_singer.visibility = View.GONE
        }
        // Lost, eliminated and fail share one dark background.
        if (sing_lost_bg.id == viewId
                || sing_eliminate_face.id == viewId
                || sing_fail_face.id == viewId) {
            sing_fail_bg.visibility = View.VISIBLE
        } else {
            sing_fail_bg.visibility = View.GONE
        }
        if (sing_lost_bg.id == viewId
                || sing_eliminate_face.id == viewId
                || sing_success.id == viewId
                || sing_fail_face.id == viewId) {
            result_tip.visibility = View.VISIBLE
        } else {
            result_tip.visibility = View.GONE
        }
        // Only recognizing, rob success and singing allow the button, and it shows only when the
        // user is not following and the singer is not the user.
        if (svga_recognizing.id == viewId || tv_rob_success_tip.id == viewId || sing_music_anim.id == viewId) {
            followVisible = true
            if (!following && singerUid != AccountManager.getUserId()) {
                tv_follow.visibility = View.VISIBLE
            }
        } else {
            followVisible = false
            tv_follow.visibility = View.GONE
        }
        if (viewId != 0) {
            singer_portrait.visibility = View.VISIBLE
        } else {
            singer_portrait.visibility = View.GONE
        }
        if (sing_music_anim.id == viewId) {
            sing_music_anim.visibility = View.VISIBLE
            sing_wave_anim.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the layout stable when the animations hide.
            sing_music_anim.visibility = View.INVISIBLE
            sing_wave_anim.visibility = View.INVISIBLE
        }
    }

    private fun showFlagAnimation(target: View?) {
        // The left flag rotates to -60° around a pivot at 90% of its width and height; the right
        // flag mirrors it with +60° around a pivot at 10% width and 90% height.
        val rotate1 = RotateAnimation(0F, -60F, Animation.RELATIVE_TO_SELF,
                0.9F, Animation.RELATIVE_TO_SELF, 0.9F)
        flag_left?.clearAnimation()
        val animInterp: Interpolator = OvershootInterpolator()
        rotate1.duration = 1000
        // fillAfter keeps each flag at its end angle after the animation.
        rotate1.fillAfter = true
        rotate1.interpolator = animInterp
        flag_left?.startAnimation(rotate1)

        val rotate2 = RotateAnimation(0F, 60F, Animation.RELATIVE_TO_SELF,
                0.1F, Animation.RELATIVE_TO_SELF, 0.9F)
        flag_right?.clearAnimation()
        rotate2.fillAfter = true
        rotate2.duration = 1000
        rotate2.interpolator = animInterp
        flag_right?.startAnimation(rotate2)

        // The target grows from zero to full size around its centre over 1000 ms; clearAnimation
        // first makes a rerun restart from the beginning.
        val scaleAnim = ScaleAnimation(0F, 1F, 0F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
        target?.clearAnimation()
        scaleAnim?.duration = 1000
        scaleAnim?.interpolator = FastOutLinearInInterpolator()
        target?.startAnimation(scaleAnim)
        KLog.info(TAG, "Show Animation $target")
    }

    override fun onDestroy() {
        // Disposing stops pending follow callbacks from touching views after destruction.
        disposables.dispose()
        successBgAnimator?.removeAllUpdateListeners()
        successBgAnimator?.cancel()
        super.onDestroy()
    }

    private fun reportMelodyInteract(uid: Long) {
        ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("melody_interact")
        // Room fields go through toString, so without a room each of them is the text "null".
        HiidoReporter.reportEvent("7024", "0156", mapOf(
                Pair("key1", RoomHolder.getRoom()?.status.toString()),
                Pair("key2", RoomHolder.getRoom()?.roomType.toString()),
                Pair("key3", RoomHolder.getRoom()?.roomId.toString()),
                Pair("key4", uid.toString()),
                Pair("key5", "1"),
                Pair("key6", "2")))
    }

    private fun checkFollowState() {
        // Captured so a reply is applied only if the singer is unchanged: a reply for uid A
        // arriving after singerUid became B is ignored.
        val requestUid = singerUid
        FollowRepository.getFollowRelationShip(AccountManager.getUserId(), requestUid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<FollowRelationShip> {
                    // Uid 0 and the user's own uid never show the button.
                    if (requestUid != singerUid) {
                        // Reply for an earlier singer; ignore it.
                    } else if (it.code == 0 && singerUid != 0L && singerUid != AccountManager.getUserId()) {
                        KLog.debug(TAG, "followStateWithUser: " + it.code + "," + it.data.state)
                        // States 0 and 2 are treated as not following (button shown if
                        // followVisible); states 1 and 3 as following (button hidden).
                        when (it.data.state) {
                            0, 2 -> {
                                if (followVisible) {
                                    tv_follow.visibility = View.VISIBLE
                                } else {
                                    tv_follow.visibility = View.GONE
                                }

                                this.following = false
                            }
                            1, 3 -> {
                                tv_follow.visibility = View.GONE

                                this.following = true
                            }
                            else -> {
                                KLog.debug(TAG, "followState error: " + it.data.state)
                            }
                        }
                    } else if (it.code == 0 && singerUid == AccountManager.getUserId()) {
                        // For the user's own seat the button stays invisible.
                        tv_follow.visibility = View.INVISIBLE
                    }
                }, Consumer {
                    // Lookup errors are only logged; following keeps its previous value.
                    FollowErrorLogger.logFollowError(it)
                })
                .apply {
                    this@SingStateFragment.disposables.add(this)
                }
    }

    @RuntimeMethodAnnotation
    fun onKrFollowSingerSuccess(event: LongPairEvent) {
        KLog.info(TAG, "onKrFollowSingerSuccess event: $event")
        if (event.second == singerUid && singerUid != 0L) {
            tv_follow.visibility = View.INVISIBLE
            this.following = true
        }
    }

    @RuntimeMethodAnnotation
    fun onKrUnfollowSingerSuccess(event: SecondLongEvent) {
        KLog.info(TAG, "onKrUnfollowSingerSuccess event: $event")
        if (event.second == singerUid && singerUid != 0L) {
            if (followVisible) {
                tv_follow.visibility = View.VISIBLE
            }
            this.following = false
        }
    }

    private fun createResultAnimation(fromAlpha: Float, toAlpha: Float): AnimationSet {
        // Result tip entry: scales from zero about its centre while fading, both over 500 ms.
        val scaleAnim = ScaleAnimation(0F, 1F, 0F, 1F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F)
        scaleAnim.duration = 500

        val alphaAnim = AlphaAnimation(fromAlpha, toAlpha)
        alphaAnim.duration = 500

        // true makes the set's children share one interpolator.
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(scaleAnim)
        animationSet.addAnimation(alphaAnim)

        return animationSet
    }

    private fun initViewModel() {
        // Scoped to the activity so this fragment shares state with others in it; activity!!
        // throws if the fragment is detached.
        viewModel = ViewModelProviders.of(activity!!).get(MelodyViewModel::class.java)
    }

    override fun onDestroyView() {
        // Stops both SVGA players before the views are torn down; true also clears the shown
        // frame.
        view?.findViewById<SVGAImageView>(R.id.sing_success)?.stopAnimation(true)
        view?.findViewById<SVGAImageView>(R.id.svga_recognizing)?.stopAnimation(true)
        super.onDestroyView()
    }

    companion object {
        const val TAG = "SingStateFragment"
    }
}
