/*
 * Prepares at once when the accompaniment argument is missing or its files already check as valid.
 * Otherwise it subscribes to the event bus and starts caching. The SlyBinder below routes download
 * progress, finish and error events to the fragment, which ignores events for other zip URLs.
 * prepare loads the lyric and accompaniment, then either resumes recording with permission or
 * cancels.
 */
package tv.lorvenor.record.ui

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.sly.MessageDispatcher
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.kpi.SongFileUtils

/**
 * 录歌准备页：伴奏资源包不在本地时先通过下载服务缓存，就绪后加载歌词与伴奏并进入录歌
 */
class RecordLoadFragment : BaseRecordFragment() {
    /**
     * Kept to match download events by zipUrl and to cancel caching.
     */
    private var accompanimentInfo: HomeAccompanimentInfo? = null
    private var progressText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record_load, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressText = view.findViewById(R.id.record_load_progress)
        val info: HomeAccompanimentInfo? = arguments?.getParcelable("accompaniment_info")
        accompanimentInfo = info
        getViewModel().setAccompanimentInfo(info)
        // Null info skips caching and goes straight to prepare.
        if (info == null || SongFileUtils.isMusicDataValid(info)) {
            prepare()
        } else {
            // Registered before caching starts, so no event from the download service is missed.
            EventBus.register(this)
            ServiceLocator.getService(ISongDownloadService::class.java)?.startCurrentCaching(info)
        }
    }

    fun onDownloadProgress(event: ISongDownloadService.AccompanimentDownloadProgressEvent) {
        // Events for another accompaniment's zip URL are ignored; a progress of 42 shows as "42%".
        if (event.resZipUrl == accompanimentInfo?.zipUrl) {
            progressText?.text = "${event.progress}%"
        }
    }

    fun onDownloadFinish(event: ISongDownloadService.AccompanimentDownloadFinishEvent) {
        if (event.resZipUrl == accompanimentInfo?.zipUrl) {
            prepare()
        }
    }

    fun onDownloadError(event: ISongDownloadService.AccompanimentDownloadErrorEvent) {
        if (event.resZipUrl == accompanimentInfo?.zipUrl) {
            KLog.error("RecordLoadFragment", "download failed: ${event.message}")
            // Unregistered before cancelling, so no further download events reach this fragment.
            EventBus.unregister(this)
            cancelRecording()
        }
    }

    private fun prepare() {
        // Unregisters first, so that once preparing has begun, later download events cannot
        // trigger prepare again.
        EventBus.unregister(this)
        val record = getSongInfo()
        getViewModel().loadLyric(record.lyricFilePath)
        getViewModel().loadAccompaniment(record.instrumentalFilePath)
        // If the lyric and accompaniment did not reach a ready state, the error is logged with the
        // unzip directory and recording is cancelled.
        if (getViewModel().isReadyToRecord()) {
            resumeRecordWithPermission()
        } else {
            KLog.error("RecordLoadFragment", "song files not ready: ${record.unzipDirPath}")
            cancelRecording()
        }
    }

    /**
     * 返回键离开准备页时取消伴奏缓存
     */
    fun cancelLoading() {
        EventBus.unregister(this)
        // Cancels only when an accompaniment is known; nothing happens if the download service is
        // absent.
        accompanimentInfo?.let { ServiceLocator.getService(ISongDownloadService::class.java)?.cancelCurrentCaching(it) }
    }

    override fun onDestroyView() {
        // Stops event delivery once the view is gone, whichever path left the screen.
        EventBus.unregister(this)
        super.onDestroyView()
    }
}

/**
 * Maps the three download event classes to their handlers; any other message object falls through
 * the when unhandled.
 */
class `RecordLoadFragment$$SlyBinder`(private var target: RecordLoadFragment,
                                     private var messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        return arrayListOf(
                MessageDispatcher.MessageSpec(ISongDownloadService.AccompanimentDownloadProgressEvent::class.java, true, false, 0L),
                MessageDispatcher.MessageSpec(ISongDownloadService.AccompanimentDownloadFinishEvent::class.java, true, false, 0L),
                MessageDispatcher.MessageSpec(ISongDownloadService.AccompanimentDownloadErrorEvent::class.java, true, false, 0L)
        )
    }

    override fun handlerMessage(message: Message) {
        when (val event = message.obj) {
            is ISongDownloadService.AccompanimentDownloadProgressEvent -> target.onDownloadProgress(event)
            is ISongDownloadService.AccompanimentDownloadFinishEvent -> target.onDownloadFinish(event)
            is ISongDownloadService.AccompanimentDownloadErrorEvent -> target.onDownloadError(event)
        }
    }
}
