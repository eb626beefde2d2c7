/*
 * Writes an 8x8 red PNG into the cache dir and asks the image loader to load that path as a bitmap
 * into an ImageView. It then polls the main looper for up to 10 s until the view has a drawable.
 */
package tv.athena.imageloader

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import java.io.File
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.imageloader.api.IImageloaderService
import tv.athena.util.AppContext

@RunWith(RobolectricTestRunner::class)
class ImageloaderServiceTest {
    @Test
    fun loadsAnImageFileIntoTheView() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        val file = File(app.cacheDir, "red.png")
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The view gets fixed 8x8 layout params, matching the image, since it is never laid out in
        // a window.
        val view = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(8, 8) }

        ServiceLocator.getService(IImageloaderService::class.java)!!
            .getRequestManager(app).asBitmap().load(file.absolutePath).into(view)

        val deadline = System.currentTimeMillis() + 10_000
        // Each round idles the main looper so results posted to it can reach the view, then sleeps
        // 20 ms. The loop ends once a drawable is set or 10 s pass.
        while (view.drawable == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull(view.drawable)
    }
}
