/*
 * Shows a picked or captured image for avatar editing, then writes the confirmed crop as a JPEG
 * under the public DCIM camera folder, uploads it as multipart form data and returns the local
 * path and uploaded URL to the host activity. onCreateView binds the views. onActivityCreated then
 * links the blur overlay to the image view, reads the image path and take-photo flag from the
 * arguments and loads the image. Saving the crop runs on an io thread, and results and errors are
 * handled on the main thread. The buttons act only when hosted by AvatarChooseAlbumActivity.
 */
package tv.lorvenor.homeui.editor

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.editor.api.EditorRepository
import tv.lorvenor.homeui.editor.userInfo.userData.uploadFileScore
import tv.lorvenor.widget.imageview.AvatarEditBlurringView
import tv.lorvenor.widget.imageview.XuanImageView

class AvatarEditFragment : Fragment() {

    lateinit var mImagePath: String
    /**
     * Set on the worker thread just before the path is emitted, then read again in the success
     * callback, so finishWithResult receives the same file that was uploaded.
     */
    var croppedPath: String = ""
    lateinit var mXuanImageView: XuanImageView
    lateinit var mBlurringView: AvatarEditBlurringView
    /**
     * True only when the argument is present and true; it decides whether cancel closes the
     * activity or goes back to the album list.
     */
    var fromTakePhoto: Boolean = false
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_avatar_edit, container, false)
        initViews(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The overlay draws from the image view, and the callback redraws it on each image
        // invalidation so the blur follows changes to the image.
        mBlurringView.setBlurredView(mXuanImageView)
        mXuanImageView.setInvalidateCallback(Runnable {
            mBlurringView.invalidate()
        })

        arguments?.let {
            fromTakePhoto = it.containsKey("BITMAP_AFTER_TAKE_PHOTO") && it.getBoolean("BITMAP_AFTER_TAKE_PHOTO")
            mImagePath = if (it.containsKey("IMAGE_PATH")) {
                it.getString("IMAGE_PATH")
            } else {
                ""
            }
        } ?: run {
            fromTakePhoto = false
            mImagePath = ""
        }

        // If no IImageService is registered, nothing is loaded and the view stays empty.
        ServiceLocator.getService(IImageService::class.java)?.run {
            loadUrl(mImagePath, mXuanImageView, 0, false, false)
        }
    }

    private fun initViews(view: View) {
        (activity as? AvatarChooseAlbumActivity)?.also {
            it.setStatusBarColor(Color.parseColor("#1f1f1f"))
        }

        view.findViewById<TextView>(R.id.doneEntry).setOnClickListener {
            (activity as? AvatarChooseAlbumActivity)?.apply {
                cropAndUpload()
            }
        }
        view.findViewById<TextView>(R.id.cancelEntry).setOnClickListener {
            (activity as? AvatarChooseAlbumActivity)?.apply {
                // A photo from the camera has no album list to return to, so cancel finishes the
                // activity instead.
                if (fromTakePhoto) {
                    finish()
                } else {
                    hideAvatarEdit()
                    showSingleAlbumFragment()
                }
            }
        }
        mXuanImageView = view.findViewById(R.id.avatar)
        mBlurringView = view.findViewById(R.id.blurring_view)
    }

    /**
     * Builds one chain: crop and save to a file, upload that file, then finish or toast; a failure
     * at any step reaches the error callback.
     */
    private fun cropAndUpload() {
        Observable.create(ObservableOnSubscribe<String> { emitter ->
            mBlurringView.centerCroppedBitmap?.let { cropped ->
                val dst = getExternalAvatarDirectory()
                if (dst != null) {
                    var fos: FileOutputStream? = null
                    try {
                        dst.let { it ->
                            croppedPath = "${it}avatar_edit_${System.currentTimeMillis()}.jpg"
                            fos = FileOutputStream(croppedPath)
                            // check throws IllegalStateException when compress returns false; the
                            // catch below closes the stream and emits an error.
                            check(cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos)) { "compress avatar error" }
                            fos?.run {
                                flush()
                                close()
                                // Emitted only after flush and close, so the upload reads a
                                // complete file.
                                emitter.onNext(croppedPath)
                                emitter.onComplete()
                            }
                        }
                    } catch (e: Exception) {
                        fos?.close()
                        emitter.onError(Throwable(e.message))
                    }
                } else {
                    // Reached when storage is not mounted, write permission is missing or the
                    // folder cannot be created.
                    emitter.onError(Throwable("Error create file on SD card"))
                }
            } ?: run {
                emitter.onError(Throwable("Error crop avatar"))
            }
        })
                .flatMap {
                    (activity as? AvatarChooseAlbumActivity)?.run {
                        // The form parts are "file" with the JPEG, "extension" set to "jpg" and an
                        // empty "prefix".
                        val file = File(it)
                        val mediaType = MediaType.parse("image/*")

                        val requestBody = RequestBody.create(mediaType, file)
                        val photo = MultipartBody.Part.createFormData("file", file.name, requestBody)
                        val extension = MultipartBody.Part.createFormData("extension", "jpg")
                        val prefix = MultipartBody.Part.createFormData("prefix", "")
                        EditorRepository.uploadFile(photo, extension, prefix)
                    } ?: run {
                        // If the fragment has lost its host by now, the chain fails into the error
                        // toast instead of uploading.
                        Observable.create { obs: ObservableEmitter<uploadFileScore> ->
                            obs.onError(Throwable("error update avatar"))
                        }
                    }


                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only code 0 finishes with a result; any other code leaves the editor open
                    // and shows the error toast.
                    if (it.code == 0) {
                        (activity as? AvatarChooseAlbumActivity)?.apply {
                            finishWithResult(croppedPath, it.data.url)
                        }
                    } else if (isAdded) {
                        ToastUtils.showText(getString(R.string.personal_edit_error_toast))
                    }
                }, {
                    // isAdded guards getString, which needs an attached fragment once the user may
                    // have left.
                    if (isAdded) {
                        ToastUtils.showText(getString(R.string.personal_edit_error_toast))
                    }
                })

    }

    override fun onDestroy() {
        super.onDestroy()
        (activity as? AvatarChooseAlbumActivity)?.also {
            // Restores the darker status bar colour set for other screens, undoing the colour set
            // in initViews.
            it.setStatusBarColor(Color.parseColor("#080808"))
        }
    }

    companion object {
        private const val TAG = "AvatarEditFragment"
        val cameraDirectory: String
        val avatarDirectory: String
        var avatarFileName: String = "avatar_photo.png"

        init {
            val defaultDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            cameraDirectory = "${defaultDirectory.absolutePath}/Camera"
            // The trailing slash is needed by the file name concatenation in cropAndUpload.
            avatarDirectory = "$cameraDirectory/noizz/avatar/"
        }

        /**
         * Returns avatarDirectory only when external storage is mounted, write permission is
         * granted and the folder exists or mkdirs succeeds; otherwise returns null.
         */
        fun getExternalAvatarDirectory(): String? {
            var status: String
            try {
                status = Environment.getExternalStorageState()
            } catch (e: NullPointerException) {
                // An empty status never equals MEDIA_MOUNTED, so a failed state query falls
                // through to null.
                status = ""
            }
            if (Environment.MEDIA_MOUNTED.equals(status)) {
                if (hasWritePermission()) {
                    val dstFolder = avatarDirectory
                    val folder = File(dstFolder)
                    if (!folder.exists()) {
                        if (folder.mkdirs()) {
                            return dstFolder
                        }
                        return null
                    }
                    return dstFolder
                }
            }
            return null
        }

        private fun hasWritePermission(): Boolean {
            val context = BasicConfig.getInstance().getApplication()
            // Checks the permission against the application context taken from BasicConfig, so it
            // works without a fragment or activity.
            val perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return perm == PackageManager.PERMISSION_GRANTED
        }

    }
}
