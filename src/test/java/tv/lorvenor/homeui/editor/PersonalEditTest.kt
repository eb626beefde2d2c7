package tv.lorvenor.homeui.editor

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AuthManager
import tv.lorvenor.homeui.R
import tv.lorvenor.standin.server.LorvenorServer
import java.io.File
import java.io.FileOutputStream
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PersonalEditTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun login() {
        AppSession.start()
        AppSession.login("81200000501")
        AppSession.online()
    }

    /**
     * LorvenorServer.start() yields the server's base URL here, and the app token is URL-encoded
     * into the sign parameter.
     */
    private fun myInfo() = URL(LorvenorServer.start() + "/lorvenor-user/getUserInfo?sign=" +
            java.net.URLEncoder.encode(AuthManager.getAppToken(""), "UTF-8")).readText()

    @After
    fun logOut() = AuthManager.logout()

    /**
     * Starts the editor with "old" as the current nickname and an empty head image URL.
     */
    private fun openEditor() = Robolectric.buildActivity(PersonalEditActivity::class.java,
            Intent().putExtra("mNickname", "old").putExtra("headImageUrl", "")).setup().get()

    @Test
    fun nicknameIsSaved() {
        val activity = openEditor()
        activity.findViewById<EditText>(R.id.name).setText("Singer501")
        activity.findViewById<View>(R.id.saveEntry).performClick()

        waitFor { activity.isFinishing }
        // The new name comes back in the result intent and, quoted as a JSON string, in the
        // server's record.
        assertEquals("Singer501", shadowOf(activity).resultIntent.getStringExtra("nickname"))
        val info = myInfo()
        assertTrue(info, info.contains("\"Singer501\""))
    }

    @Test
    fun takenNicknameShowsTheNoticeAndCannotBeSaved() {
        // Reads a second account's nickname with the regex, then logs back in as the first account
        // to try to take that name.
        AuthManager.logout()
        AppSession.login("81200000502")
        val taken = Regex("\"nickName\":\"([^\"]+)\"").find(myInfo())!!.groupValues[1]
        AuthManager.logout()
        AppSession.login("81200000501")

        val activity = openEditor()
        activity.findViewById<EditText>(R.id.name).setText(taken)
        val notice = activity.findViewById<View>(R.id.nickname_check_score)
        // Once the notice shows, saving must be blocked.
        waitFor { notice.visibility == View.VISIBLE }
        assertFalse(activity.findViewById<View>(R.id.saveEntry).isClickable)
    }

    @Test
    fun avatarIsChosenFromTheAlbumAndUploaded() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p1.jpg").also { Album.photo = it.path }
        photo.parentFile.mkdirs()
        // A 40 by 40 bitmap saved as a JPEG at quality 90 gives the album a real image file.
        FileOutputStream(photo).use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        Robolectric.setupContentProvider(Album::class.java, MediaStore.AUTHORITY)

        val editor = openEditor()
        editor.findViewById<View>(R.id.avatar).performClick()
        // Idling commits the bottom sheet so that its fragment and view can be found by tag.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = editor.supportFragmentManager.findFragmentByTag("AvatarChoosePhotoBottomDialog") as DialogFragment
        sheet.view!!.findViewById<View>(R.id.selectFromLibraryEntry).performClick()
        // The library entry starts the chooser for a result, and the chooser is built from that
        // same intent.
        val opened = shadowOf(editor).nextStartedActivityForResult
        val chooser = Robolectric.buildActivity(AvatarChooseAlbumActivity::class.java, opened.intent).setup().get()

        val albums = chooser.findViewById<RecyclerView>(R.id.all_album_rv)
        // The list must hold two entries, and the second must be laid out before it is clicked.
        waitFor { albums.adapter?.itemCount == 2 && albums.findViewHolderForAdapterPosition(1) != null }
        albums.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { chooser.findViewById<RecyclerView>(R.id.single_album_rv)?.findViewHolderForAdapterPosition(0) != null }
        chooser.findViewById<RecyclerView>(R.id.single_album_rv).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image_item).performClick()
        // Lets the edit fragment be added before its done button is looked up; single() fails if
        // there is none or more than one.
        shadowOf(Looper.getMainLooper()).idle()
        chooser.supportFragmentManager.fragments.filterIsInstance<AvatarEditFragment>().single().view!!
                .findViewById<View>(R.id.doneEntry).performClick()

        waitFor { chooser.isFinishing }
        val result = shadowOf(chooser).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        assertTrue(File(result.getStringExtra("mFilePath")).isFile)
        // The returned URL must serve bytes, which shows that the upload reached the server.
        assertTrue(URL(result.getStringExtra("headImageUrl")).readBytes().isNotEmpty())
    }

    /** The device's photo album: one picture in the Camera bucket. */
    class Album : ContentProvider() {
        /**
         * Path of the one photo, set by the test before the provider is registered.
         */
        companion object { var photo = "" }
        override fun onCreate() = true
        /**
         * Every query, whatever its selection, returns one row holding the bucket name and the
         * photo path; MatrixCursor.addRow throws unless the projection has exactly two columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(projection).apply { addRow(arrayOf("Camera", photo)) }
        /**
         * Writes are ignored: insert gives no Uri, and delete and update report 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
