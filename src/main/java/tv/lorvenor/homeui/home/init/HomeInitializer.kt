package tv.lorvenor.homeui.home.init

import tv.athena.core.event.Event

/**
 * Marker event without payload.
 */
class HomeInitializer : Event
