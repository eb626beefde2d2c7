/*
 * Maps IAudioFocusService to AudioFocusService: each buildAxisPoint call builds a new instance and
 * never reads clazz.
 */
package tv.lorvenor.basesdk.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.basesdk.serviceimpl.AudioFocusService

class `IAudioFocusService$$AxisBinder`: AxisBinder<IAudioFocusService> {
    override fun buildAxisPoint(clazz: Class<IAudioFocusService>): IAudioFocusService {
        return AudioFocusService()
    }
}
