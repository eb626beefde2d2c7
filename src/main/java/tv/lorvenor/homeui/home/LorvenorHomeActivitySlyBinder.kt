/*
 * Routes dispatcher messages into LorvenorHomeActivity for login, logout, KTV room status, and
 * accompaniment download start and finish events. The binder keeps the activity and dispatcher it
 * was constructed with. Every spec is registered with identical flags and a trailing 0.
 */
package tv.lorvenor.homeui.home

import android.os.Message
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.sly.MessageDispatcher
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.main.kpi.event.KpiEvent

/**
 * Binding for LorvenorHomeActivity that lists the event types it receives and forwards each one to
 * its handler.
 */
class `LorvenorHomeActivity$$SlyBinder`(private val target: LorvenorHomeActivity, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    /**
     * Builds a new list on each call. An event type added here also needs a branch in
     * handlerMessage, or its messages arrive but call nothing.
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val specs = ArrayList<MessageDispatcher.MessageSpec>()
        specs.add(MessageDispatcher.MessageSpec(LoginEvent::class.java, true, false, 0))
        specs.add(MessageDispatcher.MessageSpec(KpiEvent::class.java, true, false, 0))
        specs.add(MessageDispatcher.MessageSpec(ISongDownloadService.AccompanimentDownloadStartEvent::class.java, true, false, 0))
        specs.add(MessageDispatcher.MessageSpec(LogoutEvent::class.java, true, false, 0))
        specs.add(MessageDispatcher.MessageSpec(ISongDownloadService.AccompanimentDownloadFinishEvent::class.java, true, false, 0))
        return specs
    }

    /**
     * The checks are separate ifs, not else-if, so a payload matching several types reaches each
     * handler; a payload of no listed type is dropped.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is LoginEvent) {
            target.onLoginSuccess(message.obj as LoginEvent)
        }
        if (message.obj is KpiEvent) {
            target.onKtvRoomStatusChange(message.obj as KpiEvent)
        }
        if (message.obj is ISongDownloadService.AccompanimentDownloadStartEvent) {
            target.onSongDownloadStart(message.obj as ISongDownloadService.AccompanimentDownloadStartEvent)
        }
        if (message.obj is LogoutEvent) {
            target.onLogout(message.obj as LogoutEvent)
        }
        if (message.obj is ISongDownloadService.AccompanimentDownloadFinishEvent) {
            target.onSongDownloadFinish(message.obj as ISongDownloadService.AccompanimentDownloadFinishEvent)
        }
    }
}
