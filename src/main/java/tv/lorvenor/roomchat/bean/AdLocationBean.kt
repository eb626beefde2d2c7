/*
 * Wraps one HagoAdConfig.AdLocation so it can be handled as an AdBeanMarker.
 */
package tv.lorvenor.roomchat.bean

import com.tv.lorvenor.hago.bean.HagoAdConfig

class AdLocationBean(val config: HagoAdConfig.AdLocation): AdBeanMarker {
}
