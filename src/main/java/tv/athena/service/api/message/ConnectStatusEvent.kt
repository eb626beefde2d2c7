/*
 * Wraps a ConnectStatus value in an Event object.
 */
package tv.athena.service.api.message

import tv.athena.core.event.Event
import tv.athena.service.api.ConnectStatus

class ConnectStatusEvent(val status: ConnectStatus) : Event
