/*
 * Event carrying a server name, a function name and raw message bytes; the request id is private
 * and has no accessor here.
 */
package tv.athena.service.api.message

import tv.athena.core.event.Event

class ServiceMessage(private val requestId: Long, val serverName: String, val funcName: String, val message: ByteArray) : Event
