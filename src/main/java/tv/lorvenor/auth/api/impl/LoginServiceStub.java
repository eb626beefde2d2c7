/*
 * Declares an empty event type that has no fields and implements Event.
 */
package tv.lorvenor.auth.api.impl;

import tv.athena.core.event.Event;

public class LoginServiceStub implements Event {
}
