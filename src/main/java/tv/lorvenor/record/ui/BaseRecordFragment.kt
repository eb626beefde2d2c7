/*
 * Gives record-screen fragments shared helpers that forward to the hosting RecordActivity and
 * reach the RecordViewModel scoped to that activity. Each forwarding method does nothing unless
 * the fragment is attached to a RecordActivity. Recording starts or resumes only through a
 * RECORD_AUDIO permission request. Its callback removes the load fragment and clears lyric scores,
 * then either starts recording or shows headset tips. A denied permission does nothing.
 */
package tv.lorvenor.record.ui

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.record.RecordActivity
import tv.lorvenor.record.viewmodel.RecordViewModel

open class BaseRecordFragment : LorvenorBaseFragment() {

    companion object

    private var mViewModel: RecordViewModel? = null

    /**
     * Caches the ViewModel taken from the activity's provider, so every fragment of the same
     * activity shares one instance; activity!! throws if this is first called while detached.
     */
    fun getViewModel(): RecordViewModel {
        if (mViewModel == null) {
            mViewModel = ViewModelProviders.of(activity!!).get(RecordViewModel::class.java)
        }
        return mViewModel!!
    }

    /**
     * A missing recordInfo first triggers cancelRecording, which stops caching and exits the
     * activity.
     */
    fun getSongInfo(): RecordInfo {
        getViewModel()
        if (getViewModel().recordInfo == null) {
            cancelRecording()
        }
        return getViewModel().recordInfo!!
    }

    fun startRecordWithPermission() {
        if (null != activity && activity is RecordActivity) {
            var startRecordCallback = StartRecordCallback((activity as RecordActivity), this)
            requestPermissions(startRecordCallback, Manifest.permission.RECORD_AUDIO)
        }
    }

    /**
     * On grant, the load fragment and old lyric scores are cleared before startRecording runs, so
     * a new take does not show stale scores.
     */
    class StartRecordCallback(private val activity: RecordActivity, private val fragment: BaseRecordFragment) : LorvenorBaseActivity.PermissionCallback {

        override fun hasPermission() {
            fragment.removeLoadFragment()
            fragment.getViewModel().clearLyricScores()
            activity.startRecording()
        }

        override fun noPermission() {

        }

    }

    fun removeRecordFragment() {
        if (null != activity && activity is RecordActivity) {
            (activity as RecordActivity).removeRecordFragment()
        }
    }

    fun removeLoadFragment() {
        if (null != activity && activity is RecordActivity) {
            (activity as RecordActivity).removeLoadFragment()
        }
    }

    fun showEffectFragment() {
        if (null != activity && activity is RecordActivity) {
            (activity as RecordActivity).showEffectFragment()
        }
    }

    fun hideEffectFragment() {
        if (null != activity && activity is RecordActivity) {
            (activity as RecordActivity).hideEffectFragment()
        }
    }

    fun resumeRecordWithPermission() {
        if (null != activity && activity is RecordActivity) {
            var resumeRecordCallback = ResumeRecordCallback((activity as RecordActivity), this)
            requestPermissions(resumeRecordCallback, Manifest.permission.RECORD_AUDIO)
        }
    }

    /**
     * Unlike the start path, a grant here shows headset tips instead of calling startRecording.
     */
    class ResumeRecordCallback(private val activity: RecordActivity, private val fragment: BaseRecordFragment) : LorvenorBaseActivity.PermissionCallback {

        override fun hasPermission() {
            activity.showHeadsetTips()
            fragment.removeLoadFragment()
            fragment.getViewModel().clearLyricScores()
        }

        override fun noPermission() {

        }

    }

    fun removeHeadsetTips() {
        if (null != activity && activity is RecordActivity) {
            (activity as RecordActivity).removeHeadsetTips()
        }
    }

    /**
     * Cancels caching of the current accompaniment through ISongDownloadService, if that service
     * is registered, then exits; with no accompaniment info it only exits.
     */
    fun cancelRecording() {
        if (null != activity && activity is RecordActivity) {
            val recordActivity = (activity as RecordActivity)
            if (getViewModel().getAccompanimentInfo() != null) {
                ServiceLocator.get(ISongDownloadService::class.java)?.cancelCurrentCaching(getViewModel().getAccompanimentInfo()!!)
            }
            recordActivity.exit()
        }
    }

    /**
     * Passes the callback and permissions to RecordActivity; when the fragment is not hosted by
     * one, the request is dropped and neither callback method runs.
     */
    fun requestPermissions(runnable: LorvenorBaseActivity.PermissionCallback, vararg permissions: String) {
        if (null != activity && activity is RecordActivity) {
            (activity as RecordActivity).requestPermissionsWithCallback(runnable, *permissions)
        }
    }

}
