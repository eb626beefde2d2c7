/*
 * Declares a Probe that holds two nested camera callbacks: a singleton preview-frame callback and
 * a surface-holder callback. Both have empty bodies, so any frame or surface event they receive is
 * ignored.
 */
package tv.athena.util.permissions.probes

import android.hardware.Camera
import android.view.SurfaceHolder

class CameraProbe : Probe {

    object PreviewFrameCallback : Camera.PreviewCallback{

        override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        }
    }

    class PreviewSurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
        }
    }
}
