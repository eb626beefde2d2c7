/*
 * Wraps one HagoAdConfig.AdLocation so the ad configuration can be posted as a RoomchatEvent.
 */
package tv.lorvenor.roomchat.api.roomchatevent

import android.support.annotation.Keep

import com.tv.lorvenor.hago.bean.HagoAdConfig

@Keep
class HagoAdChatEvent(
        /**
         * 广告的配置
         */
        var config: HagoAdConfig.AdLocation

) : RoomchatEvent
