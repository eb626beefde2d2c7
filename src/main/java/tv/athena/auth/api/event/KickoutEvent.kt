/*
 * Event posted when the server kicks a uid out, carrying that uid and the server's description.
 */
package tv.athena.auth.api.event

import tv.athena.core.event.Event

class KickoutEvent(private val uid: Long, private val description: String) : Event
