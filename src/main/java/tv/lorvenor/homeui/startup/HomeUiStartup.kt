/*
 * Declares an empty Event implementation that carries no data beyond its type.
 */
package tv.lorvenor.homeui.startup

import tv.athena.core.event.Event

class HomeUiStartup : Event {

}
