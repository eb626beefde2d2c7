/*
 * Shows a headset tip over the record screen that closes after a three-second countdown or on a
 * tap on its layout, then starts recording. While its view is created it gives RecordActivity a
 * back listener that does not intercept back presses; on detach and on any hidden change it sets
 * one that does. The countdown is an RxJava interval held in countdownDisposable and disposed on
 * tap and in onDestroyView. The listener from setOnReviseVoiceStateListener is called once per
 * onCreateView, so it must be set before the view is created to be reached.
 */
package tv.lorvenor.record.ui

import tv.athena.util.view.requireView
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import tv.athena.klog.api.KLog
import tv.lorvenor.main.R
import tv.lorvenor.record.RecordActivity
import tv.lorvenor.record.viewmodel.RecordHiidoUtil

class RecordHeadsetTipsFragment : BaseRecordFragment() {
    /**
     * Set in onCreateView to the tip label; null before then.
     */
    var tipText: TextView? = null
        private set

    interface OnReviseVoiceStateListener {
        fun onReviseVoiceState()
    }

    private var listener: OnReviseVoiceStateListener? = null

    private var countdownDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_record_headsettips, container, false)
        tipText = view.findViewById(R.id.record_tip_tv)

        (activity as RecordActivity).setHeadsetFragmentBackListener(object : RecordActivity.OnHeadsetFragmentBackListener {
            override fun shouldInterceptBack(): Boolean {
                return false
            }
        })

        listener?.onReviseVoiceState()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //点击界面任意位置关闭这个Fragment
        val docStartTipsCL: ConstraintLayout? = requireView().findViewById(R.id.headset_fragment_CL)
        docStartTipsCL?.setOnClickListener {
            //上报警告仅使用耳机“我知道了”按钮
            RecordHiidoUtil.reportHeadsetClickOk(getSongInfo().acpId.toString())
            // Disposing first keeps the countdown's completion from calling confirmAndHide a
            // second time.
            countdownDisposable?.dispose()
            confirmAndHide()
        }

        // Starts the countdown label at 3; the ticks then show 2 and 1.
        requireView().findViewById<TextView>(R.id.record_headphone_confirm)?.text = 3.toString()

        //倒计时3秒后关闭提示
        countdownDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // interval emits 0, 1 and 2 one second apart, giving 2, 1 and 0; 0 is not
                    // shown because completion after the third tick hides the tips at three
                    // seconds.
                    val value = 2 - it
                    if (value > 0) {
                        this@RecordHeadsetTipsFragment.view?.findViewById<TextView>(R.id.record_headphone_confirm)?.text = value.toString()
                    }
                }, {
                    KLog.e("RecordHeadsetTipsFragment", "Observable.interval", it)
                }, {
                    confirmAndHide()
                })
    }

    /**
     * Removes the headset tips and then starts recording, with its permission check.
     */
    private fun confirmAndHide() {
        removeHeadsetTips()
        startRecordWithPermission()
    }

    override fun onDestroyView() {
        // Stops the timer so no tick or completion runs after the view is gone.
        countdownDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        (activity as RecordActivity).setHeadsetFragmentBackListener(object : RecordActivity.OnHeadsetFragmentBackListener {
            override fun shouldInterceptBack(): Boolean {
                return true
            }
        })
    }

    /**
     * Sets the intercepting listener both when the fragment is hidden and when it is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        (activity as RecordActivity).setHeadsetFragmentBackListener(object : RecordActivity.OnHeadsetFragmentBackListener {
            override fun shouldInterceptBack(): Boolean {
                return true
            }
        })
        super.onHiddenChanged(hidden)
    }

    fun setOnReviseVoiceStateListener(onReviseVoiceStateListener: OnReviseVoiceStateListener) {
        listener = onReviseVoiceStateListener
    }

    companion object
}
