/*
 * Declares a Probe whose nested SensorCallback implements SensorEventListener with empty handlers,
 * so every sensor event and accuracy change is ignored.
 */
package tv.athena.util.permissions.probes

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

class BodySensorProbe : Probe {

    class SensorCallback : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }
    }
}
