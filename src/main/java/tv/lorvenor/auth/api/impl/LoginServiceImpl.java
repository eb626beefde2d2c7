package tv.lorvenor.auth.api.impl;

import tv.athena.core.event.Event;

/**
 * Event type with no fields. It is separate from tv.lorvenor.auth.service.LoginServiceImpl.
 */
public class LoginServiceImpl implements Event {
}
