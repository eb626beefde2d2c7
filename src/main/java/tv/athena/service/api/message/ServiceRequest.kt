/*
 * Event carrying a target server, a function and raw payload bytes; the request id, timeout and
 * retry count are private, with no accessors here.
 */
package tv.athena.service.api.message

import tv.athena.core.event.Event

class ServiceRequest(private val requestId: Long, private val timeout: Long, private val retryCount: Long, val serverName: String, val funcName: String, val message: ByteArray) : Event
