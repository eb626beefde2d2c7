/*
 * Event with no data, posted as the last step of AuthImpl.logout.
 */
package tv.athena.auth.api.event

import tv.athena.core.event.Event

class LogoutEvent : Event
