/*
 * Tracks one room's sing-and-rob game rounds as stage updates arrive. Updates come from
 * updateStage, called by the screen, and from onStageChanged, reached through the event bus. Both
 * feed dispatchStage, which records the status and round, runs that stage's handler, closes the
 * room mic outside singing and restarts a one-second countdown. The handlers stop or start the
 * music player, track currentUid (the player holding the song) and report events. Bus registration
 * in init is undone in onCleared, which also stops the timer and releases the player.
 */
package tv.lorvenor.melody.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.FollowResult
import tv.lorvenor.homeui.bean.melody.EndData
import tv.lorvenor.homeui.bean.melody.MrSongDetail
import tv.lorvenor.homeui.bean.melody.RobSuccResultData
import tv.lorvenor.homeui.bean.melody.SingResultData
import tv.lorvenor.homeui.bean.melody.SingingData
import tv.lorvenor.homeui.bean.melody.Stage
import tv.lorvenor.homeui.bean.melody.Status
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.homeui.melody.bean.getTabName
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.melody.data.CountDownStatus
import tv.lorvenor.melody.protocol.StageChangedEvent
import tv.lorvenor.melody.race.MelodyRaceRepository
import tv.lorvenor.melody.util.RepeatTimer
import tv.lorvenor.utils.MusicPlayerWrapper

class MelodyViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val TAG = "MelodyViewModel"
    }

    /**
     * Set to this account's user id as soon as requestRob starts, and set back to 0 when the
     * request fails or a rob result stage arrives.
     */
    val robbingUidLive = MutableLiveData<Long>()

    /**
     * Last result carried by a SINGRESULT stage; it is replaced even when that stage carries none.
     */
    var singResult: SingResultData? = null
        private set

    /**
     * Last data carried by a ROBSUCCRESULT stage, stored even when null.
     */
    var robSuccResult: RobSuccResultData? = null
        private set

    /**
     * 演唱结果已返回，切换轮次时重置
     */
    private var resultReady = false

    /**
     * 是否在 抢歌
     * 用于抢歌结果区分是否是自己
     */
    var robbing = false

    /**
     * 演唱时间
     */
    private var singDuration = 0

    /**
     * Stamped when a RECOGNIZING stage is dispatched and read when SINGRESULT arrives: RECOGNIZING
     * at 10 000 ms and SINGRESULT at 17 500 ms give a singDuration of 7 seconds, truncated.
     */
    private var singStartTime = 0L

    /**
     * 抢歌成功
     */
    var robSuccess: Boolean = false

    /**
     * 抢歌成功且为自己的
     */
    var robbedByMe: Boolean = false
        /**
         * Set to true only in handleRobSuccess, when robbing is true and the winner is this
         * account; this class never sets it back to false.
         */
        private set

    var modeOverride: Int? = null

    /**
     * Uid of the player who holds the current song, with 0 for none. It is cleared on rob failure,
     * round switch and end, and compared by isSinger.
     */
    var currentUid: Long = 0L
        private set

    /**
     * Stored by updateStage and sent with follow requests.
     */
    private var roomId: Long = 0L

    /**
     * Starts at 2 and is replaced only by this account's own value from a sing result.
     */
    var hp: Int = 0
        private set
    /**
     * Replaced on every startCountDown, which stops the previous timer first so that two timers
     * never tick together.
     */
    private var countDownTimer: RepeatTimer? = null

    val stageText = MutableLiveData<String>()
    val countDownStatus = MutableLiveData<CountDownStatus>()
    val endData = MutableLiveData<EndData>()
    val createTime = System.currentTimeMillis()

    private val musicPlayer = MusicPlayerWrapper(application)

    /**
     * Last dispatched status, also set directly by startRecognizing; UNKNOWN lets updateStage
     * accept a PREPARE stage again.
     */
    var status: Status = Status.UNKNOWN

    /**
     * Round of the last stage; song lookups and reports fall back to round 0 while it is unset.
     */
    val roundLive = MutableLiveData<Int>()

    /**
     * The bus registration made here must be matched by the unregister in onCleared.
     */
    init {
        hp = 2
        EventBus.register(this)
    }

    fun getCurrentStatus(): Status {
        return status
    }

    /**
     * For example, if the status is SINGING and a PREPARE stage arrives, only roomId and stageText
     * change and nothing is dispatched. With status UNKNOWN the PREPARE stage is dispatched.
     */
    fun updateStage(roomId: Long, tabIndex: Int, stage: Stage) {
        this.roomId = roomId
        stageText.value = getTabName(tabIndex)
        // 已有状态时忽略准备阶段
        if (status != Status.UNKNOWN && Status.fromId(stage.stageId) == Status.PREPARE) {
            return
        }
        dispatchStage(stage)
    }

    /**
     * Clears only roomId and status; the timer and music player keep running.
     */
    fun reset() {
        roomId = 0
        status = Status.UNKNOWN
    }

    fun onTick(remaining: Int) {

    }

    /**
     * Plays the lead song of the current round, or nothing when no detail or URL exists.
     */
    fun playLeadSong(time: Int) {
        val leadSongUrl = getSongDetail()?.leadSongUrl ?: ""
        if (leadSongUrl.isNotEmpty()) {
            musicPlayer.preloadMusic(leadSongUrl)
            musicPlayer.play()
        }
    }

    private fun onRobbing(remainingTime: Int) {
    }

    /**
     * Takes the winner's uid, 0 if absent, and stops playback. It reports only when robbing was
     * set beforehand, sending "1" if the winner is this account and "0" otherwise.
     */
    private fun handleRobSuccess(robSuccData: RobSuccResultData?, remainingTime: Int) {
        robSuccResult = robSuccData
        robbingUidLive.value = 0
        currentUid = robSuccData?.robbingPlayer?.uid ?: 0
        KLog.log(TAG, "rob success uid: " + currentUid)
        //播放结束
        musicPlayer.stop()

        if (robbing) {
            if (AccountManager.getUserId() == currentUid) {
                robbedByMe = true
                reportRobResult("1")
            } else {
                reportRobResult("0")
            }
        }
    }

    /**
     * A null room yields the string "null" in key1 to key3, because toString on a nullable
     * receiver returns "null".
     */
    private fun reportRobResult(result: String) {
        HiidoReporter.reportEvent(
                "7023", "0144",
                mapOf(
                        "key1" to RoomHolder.getRoom()?.status.toString(),
                        "key2" to RoomHolder.getRoom()?.roomType.toString(),
                        "key3" to RoomHolder.getRoom()?.roomId.toString(),
                        "key4" to result,
                        "key5" to (getSongDetail()?.mrsId.toString()),
                        "key6" to roundLive.value.toString()
                )
        )
    }

    /**
     * Drops the song holder, stops playback and resets the robbing uid before reporting.
     */
    private fun handleRobFail(remainingTime: Int) {
        currentUid = 0L
        musicPlayer.stop()
        robbingUidLive.value = 0
        reportRobFail()
    }

    private fun reportRobFail() {
        HiidoReporter.reportEvent(
                "7023", "0147",
                mapOf(
                        "key1" to RoomHolder.getRoom()?.status.toString(),
                        "key2" to RoomHolder.getRoom()?.roomType.toString(),
                        "key3" to RoomHolder.getRoom()?.roomId.toString(),
                        "key4" to (getSongDetail()?.mrsId.toString()),
                        "key5" to roundLive.value.toString()
                )
        )
    }

    /**
     * The app-level reporter is looked up on each call and sent an event only when the singer is
     * this account.
     */
    private fun handleSinging(singingData: SingingData?, remainingTime: Int) {
        musicPlayer.stop()
        if (singingData?.singingPlayer?.uid == AccountManager.getUserId()) {
            ServiceLocator.get(IAppflyerEventReporter::class.java)?.reportEvent("melody_sing")
        }
    }

    private fun markSingStart(remainingTime: Int) {
        singStartTime = System.currentTimeMillis()
    }

    /**
     * Only the singing account computes its duration, takes its new hp and reports. resultReady is
     * set on every call, even with null data.
     */
    private fun handleSingResult(singResultData: SingResultData?, remainingTime: Int) {
        singResult = singResultData
        if (singResultData != null) {
            if (AccountManager.getUserId() == singResultData?.singingPlayer?.uid) {
                singDuration = ((System.currentTimeMillis() - singStartTime) / 1000).toInt()
                KLog.log(TAG, "singer uid: " + singResultData.singingPlayer.uid)
                hp = singResultData.singingPlayer.hp
                reportSingResult(singResultData.singSucc, hp)
            }
        }
        resultReady = true
    }

    private fun reportSingResult(singSucc: Boolean, hp: Int) {
        // A zero hp wins over the outcome: hp 0 gives "2" whether or not the song succeeded.
        // Otherwise hp 1 with success gives "1", and without success gives "0".
        val result = if (hp == 0) "2" else if (singSucc) "1" else "0"
        HiidoReporter.reportEvent(
                "7023", "0146",
                mapOf(
                        "key1" to RoomHolder.getRoom()?.status.toString(),
                        "key2" to RoomHolder.getRoom()?.roomType.toString(),
                        "key3" to RoomHolder.getRoom()?.roomId.toString(),
                        "key4" to result,
                        "key5" to (getSongDetail()?.mrsId.toString()),
                        "key6" to roundLive.value.toString(),
                        "key7" to singDuration.toString()
                )
        )
    }

    private fun handleSwitchRound(remainingTime: Int) {
        resultReady = false
        currentUid = 0
    }

    /**
     * The listener is released before the timer stops, so no further countDownStatus values are
     * set. postValue allows calls from any thread.
     */
    fun postEnd(endData: EndData?) {
        KLog.log(TAG, "countDown reset")
        countDownTimer?.releaseListener()
        countDownTimer?.stop()
        currentUid = 0L
        this.endData.postValue(endData)
    }

    /**
     * Called by the binder for each delivered StageChangedEvent; events without data are ignored.
     */
    @RuntimeMethodAnnotation
    fun onStageChanged(event: StageChangedEvent) {
        event.data?.let {
            dispatchStage(it.stage)
        }
    }

    /**
     * Status and roundLive are updated before the handler runs, because the handlers, song
     * lookups, reports and timer listener read them. setting roundLive.value requires the main
     * thread.
     */
    private fun dispatchStage(stage: Stage) {
        val status = Status.fromId(stage.stageId)
        this.status = status
        roundLive.value = stage.round

        when (status) {
            Status.PREPARE -> onTick(stage.remainingTime)
            Status.PREROB -> playLeadSong(stage.remainingTime)
            Status.ROBBING -> onRobbing(stage.remainingTime)
            Status.ROBSUCCRESULT -> handleRobSuccess(stage.robSuccResultData, stage.remainingTime)
            Status.ROBFAILRESULT -> handleRobFail(stage.remainingTime)
            Status.SINGING -> handleSinging(stage.singingData, stage.remainingTime)
            Status.RECOGNIZING -> markSingStart(stage.remainingTime)
            Status.SINGRESULT -> handleSingResult(stage.singResultData, stage.remainingTime)
            Status.SWITCHROUND -> handleSwitchRound(stage.remainingTime)
            Status.END -> postEnd(stage.endData)
            else -> {
            }
        }

        // The mic is closed on every stage except SINGING.
        if (status != Status.SINGING) {
            RoomHolder.getRoom()?.closeMic()
        }


        KLog.log(TAG, "onStageChanged status:$status, round: ${stage.round}, remainingTime:" + stage.remainingTime)

        // remainingTime is in milliseconds and sets the length of the new countdown.
        startCountDown(stage.remainingTime);
    }

    /**
     * Converts milliseconds to whole seconds by integer division, so 4500 ms gives 4. The listener
     * reads status when each tick fires, not when the timer starts. onTick turns remaining seconds
     * back into milliseconds, so 3 becomes 3000.
     */
    private fun startCountDown(time: Int) {
        KLog.log(TAG, "countDown reset")
        countDownTimer?.stop()
        countDownTimer = RepeatTimer((time / 1000), 1000L).setListener(object :
                RepeatTimer.TickListener {
            override fun onStart() {
                KLog.log(TAG, "countDown status start $status, time: $time, remainingTime:$time ")
            }

            override fun onTick(remaining: Int) {
                countDownStatus.value = CountDownStatus(status, remaining * 1000L)
                KLog.log(
                        TAG,
                        "countDown status " + status + ", time: " + remaining + ", remainingTime:" + remaining + " "
                )
            }

            override fun onFinish() {
                countDownStatus.value = CountDownStatus(status, 0)
                KLog.log(TAG, "countDown status end $status, remainingTime:0 ")
            }
        })
        countDownTimer?.start();
    }

    /**
     * Mirrors init and postEnd: it unregisters from the bus, detaches and stops the timer, and
     * releases the player.
     */
    override fun onCleared() {
        super.onCleared()
        EventBus.unregister(this)
        resultReady = false
        countDownTimer?.releaseListener()
        countDownTimer?.stop()
        musicPlayer.release()
    }

    /**
     * The robbing uid is shown before the request is sent. The result is handled on the main
     * thread: a non-zero code or an error resets it to 0, and a successful rob makes this account
     * the song holder.
     */
    fun requestRob() {
        robbingUidLive.value = AccountManager.getUserId()
        val detail = getSongDetail() ?: return
        // A missing room id or round falls back to 0.
        MelodyRaceRepository.rob(RoomHolder.getRoom()?.roomId ?: 0, roundLive.value ?: 0, detail.mrsId).subscribeOn(
                Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe({ t ->
            if (t.code != 0) {
                robbingUidLive.value = 0
            } else {
                t.data?.let {
                    if (it.succ) {
                        currentUid = AccountManager.getUserId()
                    }
                }
            }
        }, {
            robbingUidLive.value = 0
        })
    }

    /**
     * Sets the status directly rather than through dispatchStage, so no stage handler runs and
     * singStartTime is not stamped. The 3000 ms countdown gives 3 ticks.
     */
    fun startRecognizing() {
        val detail = getSongDetail() ?: return
        RoomHolder.getRoom()?.finishRecognition(RoomHolder.getRoom()?.roomId ?: 0, roundLive.value ?: 0, detail.mrsId)
        status = Status.RECOGNIZING
        startCountDown(3000)
    }

    /**
     * Looks up the song of the current round, or round 0 while none has arrived.
     */
    fun getSongDetail(): MrSongDetail? {
        return RoomHolder.getRoom()?.getSongDetail(roundLive.value ?: 0)
    }

    fun isSinger(): Boolean {
        return currentUid == AccountManager.getUserId()
    }

    /**
     * Passes the fixed value 1L, the room id last given to updateStage and the token from
     * getAppToken("").
     */
    fun follow(uid: Long): Observable<FollowResult> {
        return FollowRepository.follow(uid, 1L, roomId, AuthManager.getAppToken(""))
    }
}
