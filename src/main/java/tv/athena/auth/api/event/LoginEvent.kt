/*
 * Event carrying the uid, posted after each login completes successfully.
 */
package tv.athena.auth.api.event

import tv.athena.core.event.Event

class LoginEvent(val uid: Long) : Event
