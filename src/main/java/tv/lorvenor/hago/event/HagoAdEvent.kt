package tv.lorvenor.hago.event

import com.tv.lorvenor.hago.bean.HagoAdConfig
import tv.athena.core.event.Event

/**
 * An ad slot read from the remote config.
 */
class HagoAdEvent(val adLocation: HagoAdConfig.AdLocation) : Event
