/*
 * Drives the feedback screens under Robolectric against LorvenorServer. The main test opens
 * FeedbackActivity through IFeedbackUI and picks a photo through PictureTakerActivity,
 * AlbumPickActivity and PhotoPickActivity. Robolectric does not deliver results between
 * activities, so each result is handed back with receiveResult, from the innermost screen
 * outwards. The Album provider, registered under the MediaStore authority, answers the album
 * queries with one photo it serves from a real JPEG file. Further tests check that backing out of
 * the album leaves the form without a photo and that the photo preview survives recreation.
 */
package tv.lorvenor.feedbackui

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import tv.lorvenor.AppSession.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.feedbackui.kpi.IFeedbackUI
import tv.lorvenor.feedbackui.photopick.AlbumPickActivity
import tv.lorvenor.feedbackui.photopick.PhotoPickActivity
import tv.lorvenor.feedbackui.photopick.PhotoPickLauncher
import tv.lorvenor.feedbackui.photopick.PhotoUploadPreviewActivity
import tv.lorvenor.feedbackui.photopick.PictureTakerActivity
import tv.lorvenor.feedbackui.ui.FeedbackActivity
import tv.lorvenor.feedbackui.ui.R
import tv.lorvenor.standin.server.LorvenorServer
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class FeedbackUITest {

    @Test
    fun feedbackWithTextAndPickedPhotoReachesTheServerAndTheUserIsTold() {
        LorvenorServer.start()
        val app = RuntimeEnvironment.getApplication()
        // External storage is reported as mounted, with block counts registered for it, so
        // storage-state and free-space checks see a usable card.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000)
        // Binding to the FileTransferProcess component returns the binder of a set-up instance, so
        // the upload's bindService connects inside this process.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FileTransferProcess::class.java),
                Robolectric.setupService(FileTransferProcess::class.java).onBind(null))
        // The path is stored in Album.photo before the file is written, so the rows the provider
        // returns point at it.
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/f1.jpg").also { Album.photo = it.path }
        photo.parentFile.mkdirs()
        // A real 40x40 JPEG is written so that decoding the picked file yields a bitmap.
        FileOutputStream(photo).use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The provider is registered under MediaStore.AUTHORITY, so the app's MediaStore queries
        // are answered by Album.
        Robolectric.setupContentProvider(Album::class.java, MediaStore.AUTHORITY)

        // A bare Activity only serves as the screen that starts feedback.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceLocator.getService(IFeedbackUI::class.java).openFeedbackActivity(from, IFeedbackUI.loginFeedbackType)
        val open = shadowOf(from).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, open.component!!.className)
        assertEquals("login", open.getStringExtra(FeedbackActivity.EXTRA_FEEDBACK_TYPE))

        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, open).setup().get()
        screen.findViewById<EditText>(R.id.feedback_message).setText("The song stops at the chorus")
        screen.findViewById<ImageView>(R.id.feedback_photo).performClick()
        // The first tap only asks for storage permission. The test grants it on the application
        // and calls the result callback by hand, which then starts the picture taker.
        val asked = shadowOf(screen).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val take = shadowOf(screen).nextStartedActivityForResult
        // PictureTakerActivity opens the album for a result during its own setup, so the album
        // intent is already pending.
        val taker = Robolectric.buildActivity(PictureTakerActivity::class.java, take.intent).setup().get()
        val albumOpen = shadowOf(taker).nextStartedActivityForResult
        val album = Robolectric.buildActivity(AlbumPickActivity::class.java, albumOpen.intent).setup().get()
        val list = album.findViewById<ListView>(R.id.listview)
        // Row 0 is the single Camera bucket that Album returns.
        shadowOf(list).performItemClick(0)
        val pickOpen = shadowOf(album).nextStartedActivityForResult
        val pick = Robolectric.buildActivity(PhotoPickActivity::class.java, pickOpen.intent).setup().get()
        val grid = pick.findViewById<GridView>(R.id.photo_grid)
        // The click at position 0, with a null view, picks the only photo in the grid.
        grid.performItemClick(null, 0, 0)

        // Results travel inward to outward: pick to album, album to taker, and, once the taker
        // finishes, taker to the feedback screen.
        shadowOf(album).receiveResult(pickOpen.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        shadowOf(taker).receiveResult(albumOpen.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        // The taker finishes only after further work on the received result, so the test waits for
        // it instead of asserting at once.
        waitFor { taker.isFinishing }
        shadowOf(screen).receiveResult(take.intent, shadowOf(taker).resultCode, shadowOf(taker).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(taker).resultCode)
        // The taker's result carries file paths under "portrait_clip_key", and the first one must
        // exist on disk.
        assertTrue(File(shadowOf(taker).resultIntent.getStringArrayExtra("portrait_clip_key")!![0]).isFile)
        assertTrue(screen.findViewById<ImageView>(R.id.feedback_photo).drawable is BitmapDrawable)

        screen.findViewById<View>(R.id.feedback_send).performClick()
        waitFor("feedback sent") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(screen.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        // single() also requires that exactly one feedback reached the server.
        val sent = LorvenorServer.get().feedbacks().single()
        // The "nyy" part holds JSON with the message, and the "file" part holds a zip archive.
        assertEquals("The song stops at the chorus", JSONObject(String(sent["nyy"]!!)).getString("feedback"))
        val archived = ZipInputStream(ByteArrayInputStream(sent["file"])).use { zip ->
            generateSequence { zip.nextEntry }.map { it.name }.toList()
        }
        // The archived names are the failure message, so a missing upload_img0.jpg shows what was
        // sent.
        assertTrue(archived.toString(), archived.any { it.endsWith("upload_img0.jpg") })
    }

    @Test
    fun leavingTheAlbumWithoutAPickKeepsTheForm() {
        // Both storage permissions are granted up front, so the photo tap starts the taker
        // directly without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<ImageView>(R.id.feedback_photo).performClick()
        val take = shadowOf(screen).nextStartedActivityForResult
        val taker = Robolectric.buildActivity(PictureTakerActivity::class.java, take.intent).setup().get()
        val albumOpen = shadowOf(taker).nextStartedActivityForResult
        val album = Robolectric.buildActivity(AlbumPickActivity::class.java, albumOpen.intent).setup().get()
        // Backing out without a pick gives the album a cancel result, which the taker passes on as
        // RESULT_CANCELED.
        album.onBackPressed()

        shadowOf(taker).receiveResult(albumOpen.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        assertTrue(taker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(taker).resultCode)
        shadowOf(screen).receiveResult(take.intent, shadowOf(taker).resultCode, shadowOf(taker).resultIntent)
        // The photo view keeps its non-bitmap image, since no picture was returned.
        assertTrue(screen.findViewById<ImageView>(R.id.feedback_photo).drawable !is BitmapDrawable)
    }

    @Test
    fun photoPreviewKeepsItsImagesWhenRecreated() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhotoPickLauncher.startPhotoPreview(from, arrayListOf("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"), 1024, 3)
        val preview = Robolectric.buildActivity(PhotoUploadPreviewActivity::class.java,
                shadowOf(from).nextStartedActivityForResult.intent).setup()
        assertEquals(2, preview.get().findViewById<ViewPager>(R.id.pager).adapter!!.count)

        // recreate destroys the activity and rebuilds it from saved state; the pager must still
        // hold both paths.
        preview.recreate()
        assertEquals(2, preview.get().findViewById<ViewPager>(R.id.pager).adapter!!.count)
    }

    /** The device's photo album: one picture in the Camera bucket. */
    class Album : ContentProvider() {
        /**
         * The path is a companion field so the test can set it before Robolectric creates the
         * provider.
         */
        companion object { var photo = "" }
        override fun onCreate() = true
        /**
         * The uri, selection and sort order are ignored: every query returns the same single row,
         * limited to the requested columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(projection).apply {
                    val row = mapOf("_id" to 1, "bucket_display_name" to "Camera", "bucket_id" to "7", "count(_id)" to 1,
                            "_data" to photo, "orientation" to 0)
                    // Values follow the projection's order, and unknown columns become null. For
                    // example, [_data, orientation] gives [photo path, 0].
                    addRow(projection!!.map { row[it] })
                }
        /**
         * Writes are ignored: inserts return null, and deletes and updates report 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
