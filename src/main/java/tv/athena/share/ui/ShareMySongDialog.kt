/*
 * Bottom dialog that shares one recorded song to Facebook, Line, WhatsApp, the system chooser or
 * the clipboard, and uploads and publishes the song first when a link is needed. shareMySong puts
 * the song into the arguments and shows the dialog. onCreateView reads them, binds the views and
 * subscribes to the event bus, which feeds upload events into updateUploadProgress and
 * updateUploadStatus. A share tap runs handleShareClick, whose path depends on the song's state:
 * below 30 it uploads, below 50 it publishes, and otherwise it shares at once. The status handlers
 * raise and store that state, and the remembered product lets retry and publish completion resume
 * the same share.
 */
package tv.athena.share.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.tv.lorvenor.hago.api.IHagoAdService
import com.tv.lorvenor.hago.bean.HagoAdConfig
import com.trello.rxlifecycle2.components.support.RxDialogFragment
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.IEventObserver
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.imageloader.api.IImageCallBack
import tv.athena.imageloader.api.IImageloaderService
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.ShareUrls
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareDispatcher
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareFileUtils
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareFileMedia
import tv.athena.share.api.model.ShareMedia
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent
import tv.athena.share.ui.api.OnRequestShareUrlCallback
import tv.athena.share.ui.api.OnRequestShareUrlListener
import tv.athena.share.ui.api.OnShareClickListener
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.api.IPublishService
import tv.lorvenor.homeui.api.PublishStatus
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.hago.ui.HagoAdView
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.share.R
import java.io.File
import java.io.FileOutputStream

class ShareMySongDialog : RxDialogFragment(), IEventObserver, IShareListener {

    companion object {
        private val logTag = "ShareMySongDialog"
        private val fromKey = "from"
        private val songInfoKey = "song_info"
        /**
         * These paths are built once from external storage when the class loads. Every share that
         * needs a cover image writes the same file at shareImagePath, replacing the previous one.
         */
        private val externalDcimPath = Environment.getExternalStorageDirectory()
            .path + "/DCIM/"
        private val cameraDirPath = externalDcimPath + "Camera/"
        private val shareImagePath = cameraDirPath + "singoshareimage.jpg"
    }

    /**
     * Read from the arguments in onCreateView. Its state field is changed in place as the upload
     * and publish steps finish, and most handlers dereference it with !!, so they expect it to be
     * set.
     */
    private var songInfo: LocalSongInfo? = null
    /**
     * Source code given by the caller of shareMySong, sent as key1 in every report.
     */
    private var shareFrom = 0
    private var adLocation : HagoAdConfig.AdLocation? = null
    private var shareClickListener: OnShareClickListener? = null
    private var shareUrlListener: OnRequestShareUrlListener? = null
    /**
     * Product of the last share tap. resetAndRetry, the upload error view and onPublishSuccess use
     * it to resume that share.
     */
    private var shareProduct: ShareProduct? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ad placement is looked up once per creation. A null here makes setupAd hide the ad
        // view.
        adLocation = ServiceLocator.getService<IHagoAdService>(IHagoAdService::class.java)?.getShowHagoAdInfo(4)
        setStyle(STYLE_NO_TITLE, R.style.ShareBottomDialog)
        setCancelable(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the subscribe in onCreateView, so events stop reaching a dialog whose views
        // are gone.
        EventBus.unsubscribe(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        EventBus.subscribe(this)
        val view = inflater.inflate(R.layout.layout_share_mysong_dialog, container, false)
        // Must run before setupAd, which binds songInfo into the views.
        readArguments(savedInstanceState)
        setupAd(view)
        dialog.apply {
            setCanceledOnTouchOutside(false)
            window?.apply {
                attributes.windowAnimations = R.style.CommonDialogAnimation
                // Back presses go to handleBackKey, so an upload started here asks for
                // confirmation before closing.
                setOnKeyListener { dialogInterface, i, keyEvent ->
                    handleBackKey(dialogInterface, i, keyEvent)
                }
            }
        }

        return view
    }

    private fun readArguments(savedInstanceState: Bundle?) {
        // The arguments survive recreation, so they are read every time. A missing "from"
        // gives 0.
        val args = arguments
        args?.apply {
            shareFrom = args.getInt(fromKey, 0)
            songInfo = args.getParcelable(songInfoKey)
        }
    }

    /**
     * Handles only the key-down of Back and returns true to mark it consumed. Every other event
     * returns false.
     */
    private fun handleBackKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_DOWN) {
            showCancelConfirm(context!!)
            return true
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.apply {
                // Size and gravity are set in onStart, once the dialog window exists, so the
                // dialog spans the full width at the bottom of the screen.
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.BOTTOM)
            }
        }
    }

    /**
     * 设置广告位
     */
    private fun setupAd(view: View) {
        // setupAd also binds the song and the share buttons before the ad. If songInfo is null,
        // bindSongInfo dismisses the dialog, but the buttons are still bound.
        bindSongInfo(view)
        bindShareButtons(view)
        val shareHagoAdView = view.findViewById<HagoAdView>(R.id.shareHagoAd)
        shareHagoAdView?.apply {
            val location = adLocation
            if (location != null) {
                visibility = View.VISIBLE
                setAdConfig(location)
                ServiceLocator.getService<IHagoAdService>(IHagoAdService::class.java)?.showHagoAd(location)
            } else {
                visibility = View.GONE
            }
        }
    }

    private fun bindSongInfo(view: View) {
        // Without a song the dialog dismisses itself, since every later step reads songInfo.
        val localSongInfo = songInfo ?: run {
            dismissAllowingStateLoss()
            KLog.d(logTag, "initSongInfo mLocalSongInfo=$songInfo")
            return
        }
        view.findViewById<ImageView>(R.id.song_image).apply {
            ServiceLocator.getService<IImageService>(IImageService::class.java)?.loadUrl(localSongInfo.musicCover, this, R.drawable.share_default_song)
        }
        view.findViewById<TextView>(R.id.song_name).apply {
            text = localSongInfo.musicName
        }
        view.findViewById<TextView>(R.id.song_singer).apply {
            text = localSongInfo.musicSinger
        }
        view.findViewById<ImageView>(R.id.share_retry).apply {
            setOnClickListener {
                resetAndRetry()
            }
        }
    }

    private fun bindShareButtons(view: View) {
        view.findViewById<View>(R.id.facebook_share).setOnClickListener { handleShareClick(ShareProduct.FACEBOOK) }
        view.findViewById<View>(R.id.line_share).setOnClickListener { handleShareClick(ShareProduct.LINE) }
        view.findViewById<View>(R.id.whatsapp_share).setOnClickListener { handleShareClick(ShareProduct.WHATSAPP) }
        view.findViewById<View>(R.id.other_share).setOnClickListener { handleShareClick(ShareProduct.SYSTEM) }
        view.findViewById<View>(R.id.copy_share).setOnClickListener { handleShareClick(ShareProduct.COPY) }
        // The close button follows the same confirm path as Back.
        view.findViewById<View>(R.id.share_close).setOnClickListener { showCancelConfirm(context!!) }
    }

    private fun setShareItemGroupVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the hidden group's layout space while the groups swap.
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        view?.findViewById<LinearLayout>(R.id.share_item_group)?.apply {
            this.visibility = visibility
        }
    }

    private fun setUploadProgressVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        view?.findViewById<LinearLayout>(R.id.share_upload_progress_group)?.apply {
            this.visibility = visibility
        }
    }

    /**
     * Queues removal of this instance before super.show adds it, so an instance that is already
     * attached is taken off before it is added again. A null manager or any other exception is
     * caught and printed.
     */
    override fun show(fragmentManager: FragmentManager?, tag: String?) {
        try {
            fragmentManager!!.apply {
                beginTransaction().apply {
                    remove(this@ShareMySongDialog)
                    commit()
                }
                super.show(fragmentManager, tag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RuntimeMethodAnnotation
    fun updateUploadProgress(uploadProgressEvent: IPublishService.UploadProgressEvent) {
        // Events for other songs are dropped. The progress number is shown with a percent sign, so
        // progress 42 reads "42%".
        if (uploadProgressEvent.recordId != songInfo!!.songId) return
        view?.findViewById<TextView>(R.id.upload_progress_value)?.apply {
            text = String.format("%d%%", uploadProgressEvent.progress)
        }
    }

    @RuntimeMethodAnnotation
    fun updateUploadStatus(uploadStatusEvent: IPublishService.UploadStatusEvent) {
        if (uploadStatusEvent.recordId != songInfo!!.songId) return
        KLog.i(
            logTag,
            "updateUploadStatus status=${uploadStatusEvent.status}%"
        )
        // Status is compared with PublishStatus ordinals. A status that matches none of the five
        // branches is only logged.
        if (uploadStatusEvent.status == PublishStatus.STATUS_START.ordinal) {
            (KLog.d(logTag, "onStatus STATUS_START id:${uploadStatusEvent.recordId}"))
            onUploadStart(uploadStatusEvent.extras)
        } else if (uploadStatusEvent.status == PublishStatus.STATUS_ERROR.ordinal) {
            (KLog.d(logTag, "onStatus STATUS_ERROR id:${uploadStatusEvent.recordId}"))
            onUploadError(uploadStatusEvent.extras)
        } else if (uploadStatusEvent.status == PublishStatus.STATUS_UPLOAD_FINISH.ordinal) {
            (KLog.d(logTag, "onStatus STATUS_UPLOAD_FINISH id:${uploadStatusEvent.recordId}"))
            onUploadSuccess(uploadStatusEvent.extras)
        } else if (uploadStatusEvent.status == PublishStatus.STATUS_VIDEO_INFO_UPLOAD.ordinal) {
            (KLog.d(logTag, "onStatus STATUS_VIDEOINFO_UPLOAD id:${uploadStatusEvent.recordId}"))
            onVideoInfoUpload(uploadStatusEvent.extras)
        } else if (uploadStatusEvent.status == PublishStatus.STATUS_PUBLISH_FINISH.ordinal) {
            (KLog.d(logTag, "onStatus STATUS_PUBLISH_FINISH id:${uploadStatusEvent.recordId}"))
            onPublishSuccess(uploadStatusEvent.extras)
        }
    }

    /**
     * Called on a fresh dialog from outside. When offline it only shows a toast and never opens.
     * The arguments are set before show so that onCreateView can read them.
     */
    fun shareMySong(activity: FragmentActivity, songInfo: LocalSongInfo, shareFrom: Int) {
        KLog.d(logTag, "shareMySong songInfo=%s", songInfo)
        if (!NetworkUtil.isNetworkConnected(activity)) {
            ToastUtils.showToast(activity.getString(R.string.network_disconnected))
            return
        }
        try {
            Bundle().apply {
                putInt(fromKey, shareFrom)
                putParcelable(songInfoKey, songInfo)
                arguments = this
                show(activity.supportFragmentManager, "ShareMySongDialog")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This report is sent even when showing the dialog threw.
        HiidoReporter.reportEvent(
            "7009", "0041", mapOf(
                Pair("key1", shareFrom.toString()),
                Pair("key2", songInfo.acpId.toString()),
                Pair("key3", songInfo.score.toString())
            )
        )
    }

    private fun handleShareClick(shareProduct: ShareProduct) {
        // The start report and the remembered product come before any check, so even an offline
        // tap records the product that the failed view and retry use.
        reportShareStart(shareProduct)
        this.shareProduct = shareProduct
        if (!NetworkUtil.isNetworkConnected(context!!)) {
            ToastUtils.showToast(getString(R.string.network_disconnected))
            // When offline, a bundle carrying this song's id is passed to onUploadError, so the
            // dialog shows its upload-failed view just as it does for a real failed upload.
            val bundle = Bundle().apply {
                putInt(IPublishService.recordIdKey, songInfo!!.songId)
            }
            onUploadError(bundle)
            return
        }

        ServiceLocator.getService<IAppflyerEventReporter>(IAppflyerEventReporter::class.java)
            ?.apply { reportEvent("songs_share") }

        // Link-based targets need the song on the server, so they require login. SYSTEM shares the
        // local file, and INSTAGRAM is not in this list, so neither of them asks for login.
        val needUpload = when (shareProduct) {
            ShareProduct.FACEBOOK,
            ShareProduct.WHATSAPP,
            ShareProduct.LINE,
            ShareProduct.COPY -> true
            else -> false
        }
        if (needUpload && !AccountManager.isLoggedIn()) {
            ARouter.getInstance()
                .build("/Login/LoginActivity")
                .withString("source", "2")
                .navigation(getContext())
            return
        }

        // The target app must be installed; otherwise a toast names the app and the tap ends
        // there. SYSTEM and COPY need no app.
        when (shareProduct) {
            ShareProduct.FACEBOOK -> {
                if (!isFacebookInstalled()) {
                    val showMsg = context!!.getString(R.string.share_not_install, "Facebook")
                    ToastUtils.showFor(showMsg, 0)
                    return
                }
            }
            ShareProduct.WHATSAPP -> {
                if (!isWhatsAppInstalled()) {
                    val showMsg = context!!.getString(R.string.share_not_install, "WhatsApp")
                    ToastUtils.showFor(showMsg, 0)
                    return
                }
            }
            ShareProduct.LINE -> {
                if (!isLineInstalled()) {
                    val showMsg = context!!.getString(R.string.share_not_install, "Line")
                    ToastUtils.showFor(showMsg, 0)
                    return
                }
            }
            ShareProduct.INSTAGRAM -> {
                if (!isInstagramInstalled()) {
                    val showMsg = context!!.getString(R.string.share_not_install, "Instagram")
                    ToastUtils.showFor(showMsg, 0)
                    return
                }
            }
            else -> {
            }
        }

        shareClickListener?.click(shareProduct)

        when (shareProduct) {
            ShareProduct.FACEBOOK,
            ShareProduct.WHATSAPP,
            ShareProduct.LINE,
            ShareProduct.COPY -> {
                // Example: state 0 starts uploadAndPublishMusic, swaps to the progress view and
                // sets state 10, so closing now asks for confirmation. State 30 only calls
                // publishMusic. State 50 or more falls through and shares now. Both early paths
                // return without sharing; onPublishSuccess is where a share follows a publish.
                if (songInfo!!.state < 50) {
                    if (songInfo!!.state < 30) {
                        ServiceLocator.getService<IPublishService>(IPublishService::class.java)!!.uploadAndPublishMusic(songInfo!!)
                        setShareItemGroupVisible(false)
                        setUploadProgressVisible(true)
                        reportShareClick(shareProduct)
                        songInfo!!.state = 10
                    } else if (songInfo!!.state < 50) {
                        ServiceLocator.getService<IPublishService>(IPublishService::class.java)!!.publishMusic(songInfo!!)
                    }
                    return
                }
            }
            else -> {}
        }

        // With a URL listener, the link is fetched and comes back through shareUrlCallback.
        // Without one, the link is built from the template and the song's postId and is shared
        // with no cover.
        shareUrlListener?.run {
            requestShareUrl(shareProduct, shareUrlCallback)
        } ?: run {
            val title = getShareTitle(this@ShareMySongDialog.shareProduct!!)
            val urlTemplate = ShareUrls.shareUrlTemplate
            val url  = String.format(urlTemplate, songInfo?.postId)
            doShare(shareProduct, title, Uri.EMPTY, url)
        }
    }

    private fun reportShareClick(shareProduct: ShareProduct) {
        HiidoReporter.reportEvent(
            "7009", "0045", mapOf(
                Pair("key1", shareFrom.toString()),
                Pair("key2", songInfo!!.acpId.toString()),
                Pair("key3", songInfo!!.score.toString()),
                Pair("key4", getShareChannelCode(shareProduct).toString())
            )
        )
    }

    private fun reportShareStart(shareProduct: ShareProduct) {
        val channel = getShareChannelCode(shareProduct)
        HiidoReporter.reportEvent(
            "7009", "0042", mapOf(
                Pair("key1", shareFrom.toString()),
                Pair("key2", songInfo!!.acpId.toString()),
                Pair("key3", songInfo!!.score.toString()),
                Pair("key4", channel.toString())
            )
        )
    }

    /**
     * Maps each product to the channel code reported as key4. Products not listed report 0.
     */
    private fun getShareChannelCode(shareProduct: ShareProduct): Int {
        return when (shareProduct) {
            ShareProduct.FACEBOOK -> 12
            ShareProduct.WHATSAPP -> 14
            ShareProduct.LINE -> 13
            ShareProduct.INSTAGRAM -> 11
            ShareProduct.SYSTEM -> 2
            ShareProduct.COPY -> 1
            else -> 0
        }
    }

    /**
     * Builds the share link from the template and postId, then hands the cover URI to
     * requestBitmapAndShare.
     */
    private val shareUrlCallback = object : OnRequestShareUrlCallback {
        override fun doShare(shareProduct: ShareProduct, title: String, coverUri: String) {
            val templateUrl = ShareUrls.shareUrlTemplate
            val url = String.format(templateUrl, songInfo?.postId)
            requestBitmapAndShare(shareProduct, title, coverUri, url)
        }

        override fun fail(shareProduct: ShareProduct, exception: Exception) {
        }
    }

    /**
     * An empty cover URI shares at once without an image. Otherwise the cover is loaded as a
     * bitmap, saved to shareImagePath and shared through a content URI from the file provider. A
     * failed load, save or URI step is only logged, and nothing is shared.
     */
    private fun requestBitmapAndShare(shareProduct: ShareProduct, title: String, coverUri: String, url: String) {
        if (coverUri.isNotEmpty()) {
            KLog.d(logTag, "requestBitmapAndShare category = %s,coverUri = %s,h5Url = %s",title, coverUri,url)
            ServiceLocator.getService<IImageloaderService>(IImageloaderService::class.java)!!
                .getRequestManager(context!!)
                .asBitmap()
                .load(coverUri)
                .callback(object : IImageCallBack<Bitmap> {
                    override fun onFailure() {
                        KLog.d(logTag, "getBitmap failed")
                    }

                    override fun onSuccess(resource: Bitmap) {
                        val file = saveToLocal(resource)
                        // exists() is what separates a saved image from a failed write, because
                        // saveToLocal deletes the file on failure.
                        val canShare = file != null && file.exists()
                        if (canShare) {
                            try {
                                val shareUri = ShareFileUtils.instance.getUriForFile(context!!, fileProviderAuthority, file!!)
                                doShare(shareProduct, title, shareUri, url)
                            } catch (e: Exception) {
                                KLog.d(logTag, "$e")
                            }
                        } else {
                            KLog.d(logTag, "requestBitmapAndShare failed")
                        }
                    }
                })
        } else {
            doShare(shareProduct, title, Uri.EMPTY, url)
        }
    }

    private fun saveToLocal(bitmap: Bitmap?): File? {
        KLog.d(logTag, "saveToLocal bitmap")
        val file = File(shareImagePath)
        try {
            // Removes any earlier image, or else creates DCIM and then Camera, because mkdir makes
            // only one directory level at a time.
            if (file.exists()) file.delete() else {
                val dcimFile = File(externalDcimPath)
                if (!dcimFile.exists()) dcimFile.mkdir()
                val camaraFile = File(cameraDirPath)
                if (!camaraFile.exists()) camaraFile.mkdir()
            }
        } catch (e: Exception) {
            KLog.d(logTag,"$e")
        }
        var outStream: FileOutputStream? = null
        var saved = false
        try {
            KLog.d(logTag, "saveToLocal bitmap begin")
            outStream = FileOutputStream(file)
            // Compresses at quality 100. On success the stream is flushed and closed, and a media
            // scan broadcast makes the file visible to galleries.
            val isSuccess = bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, outStream)
            if (isSuccess) {
                outStream.flush()
                outStream.close()
                saved = true
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val shareUri = Uri.fromFile(file)
                intent.data = shareUri
                context!!.sendBroadcast(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // This second close covers the paths where compress returned false or threw. Closing
            // an already closed stream has no effect.
            outStream?.close()
        } catch (e: Exception) {
            KLog.d(logTag,"close File error!")
        }
        // A failed write leaves no partial file behind. The File is still returned, and the caller
        // checks exists().
        if (!saved) file.delete()
        return file
    }

    /**
     * Authority for content URIs, derived from the package name: package com.example.app gives
     * com.example.app.provider.
     */
    private val fileProviderAuthority: String
        get() = AppContext.packageName + ".provider"

    /**
     * When offline it only shows a toast and returns, leaving the dialog open. Link targets share
     * the title, a space and the link. COPY copies the link and returns before the final dismiss,
     * so the dialog stays open. Other products use the song's mixed audio path as media.
     */
    fun doShare(shareProduct: ShareProduct, title: String, coverUri: Uri, url: String) {
        if (!NetworkUtil.isNetworkConnected(AppContext.getContext())) {
            ToastUtils.showToast(getString(R.string.network_disconnected))
            return
        }
        reportShareEvent(shareProduct)
        try {
            var shareText = title
            val shareMedia = when (shareProduct) {
                ShareProduct.FACEBOOK,
                ShareProduct.WHATSAPP,
                ShareProduct.LINE -> {
                    shareText = "$title $url"
                    Uri.parse(url)
                }
                ShareProduct.COPY -> {
                    copyToClipboard(url, shareProduct)
                    return
                }
                else -> {
                    Uri.parse(songInfo?.mixedFilePath)
                }
            }

             val shareMixContent = ShareMixContent(shareText, shareMedia ,coverUri )
            // A non-empty cover switches the mix to image mode.
            if (coverUri != Uri.EMPTY) {
                shareMixContent.mixMode = ShareMixContent.MixMode.Image
            }
            var media : ShareMedia = shareMixContent
            // SYSTEM replaces the mixed content with the audio file itself, exposed through the
            // file provider with an audio MIME type.
            if (shareProduct == ShareProduct.SYSTEM) {
                val file = File(songInfo?.mixedFilePath)
                val shareUri = ShareFileUtils.instance.getUriForFile(AppContext.getContext(), fileProviderAuthority, file)
                val shareFileMedia = ShareFileMedia(shareUri)
                shareFileMedia.mimeType = "audio/*"
                media = shareFileMedia
            }

            val shareMediaContent = ShareMediaContent("#lorvenor", shareText, media)
            shareMediaContent.referrer = "#lorvenor"

            // This dialog receives the share result. The cast expects the host activity to be an
            // AeFragmentActivity, and a failed cast lands in the catch below.
            ShareDispatcher.share(activity as AeFragmentActivity, shareProduct, shareMediaContent, this)
        } catch (e: Exception) {
            KLog.d(logTag, "doShare fail current procuct = %s,exception = %s ", shareProduct.key, e.toString())

        }
        // Runs both after a dispatched share and after a caught exception.
        dismissAllowingStateLoss()
    }

    override fun onShareSuccess(product: ShareProduct)  {
        // The toast takes a resource id, so it still shows after the dialog is dismissed.
        ToastUtils.showToast(R.string.personal_mysongs_share_success)
    }

    private fun reportShareEvent(shareProduct: ShareProduct) {
        if (songInfo == null) return
        HiidoReporter.reportEvent(
            "7009", "0047", mapOf(
                Pair("key1", shareFrom.toString()),
                Pair("key2", songInfo!!.acpId.toString()),
                Pair("key3", songInfo!!.score.toString()),
                Pair("key4", getShareChannelCode(shareProduct).toString()),
                Pair("key5", songInfo!!.postId.toString())
            )
        )
    }

    /**
     * Error 100001 shows no toast. Every other code, 300001 included, shows the failed toast.
     */
    override fun onShareFail(product: ShareProduct, error: ShareFailResult) {
        KLog.d(logTag, "onShareFail current procuct = %s ", product.key)
        KLog.d(logTag,"shareFailResult code = ${error.errorCode}")
        if (error.errorCode == 300001){
            ToastUtils.showToast(R.string.personal_mysongs_share_failed)
        } else if (error.errorCode != 100001) {
            ToastUtils.showToast(R.string.personal_mysongs_share_failed)
        }
    }

    private fun copyToClipboard(link: String, shareProduct: ShareProduct) {
        if (shareProduct == ShareProduct.COPY) {
            // The toast shows even when the link is empty and nothing was copied.
            val clipboard = AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (!TextUtils.isEmpty(link)) {
                clipboard.text = link
                KLog.d(logTag, "copyToClipBoard link=%s", link)
            }
            ToastUtils.showToast(R.string.personal_mysongs_share_copylink)
        }
    }

    private fun onUploadStart(bundle: Bundle?) {
        // The start of an upload is only logged; handleShareClick has already shown the progress
        // view.
        KLog.d(logTag, "onUploadStart")
    }

    private fun onUploadSuccess(bundle: Bundle?) {
        KLog.d(logTag, "onUploadSuccess")
        bundle ?: return
        val songId = bundle.getInt(IPublishService.recordIdKey, 0)
        val videoUrl = bundle.getString(IPublishService.videoUrlKey)
        // Needs a matching song id and a non-empty URL. The URL and state 30 are then stored in a
        // TaskExecutor task, so that a later tap only publishes instead of uploading again.
        if (songId == songInfo!!.songId && !videoUrl.isNullOrEmpty()) {
            TaskExecutor.fromCallable {
                songInfo!!.publishUrl = videoUrl
                songInfo!!.state = 30
                AppDatabaseBuilder.getInstance(AppContext.getContext()).homeDao.update(songInfo!!)
            }.onError {
                KLog.e(logTag, "onUploadSuccess updateRecord error",it)
            }.execute()
            return
        }
        KLog.e(logTag, "onUploadSuccess failed")
    }

    /**
     * 上报分享结果
     */
    private fun reportShareResult(result: String, postId: Long = 0L) {
        // The result code comes from the callers: 0 on upload error, 1 on publish success with its
        // postId, and 2 when the user confirms cancelling. With no product chosen, the channel
        // falls back to FACEBOOK's code.
        HiidoReporter.reportEvent(
            "7009", "0046", mapOf(
                Pair("key1", shareFrom.toString()),
                Pair("key2", songInfo!!.acpId.toString()),
                Pair("key3", songInfo!!.score.toString()),
                Pair("key4", getShareChannelCode(shareProduct ?: ShareProduct.FACEBOOK).toString()),
                Pair("key5", result),
                Pair("key6", postId.toString())
            )
        )
    }

    private fun onUploadError(bundle: Bundle?) {
        KLog.d(logTag, "onUploadError")
        bundle ?: return
        // Views are touched below, so a detached dialog stops here.
        if (!isAdded) return
        val songId = bundle.getInt(IPublishService.recordIdKey, 0)
        if (songId != songInfo!!.songId) {
            KLog.e(logTag, "onUploadSuccess failed")
            return
        }
        // 20 is below 30, so retry runs a full upload again. It is also not 10, so closing
        // dismisses without asking. A published song keeps its state.
        if (songInfo!!.state < 50) songInfo!!.state = 20
        reportShareResult("0")

        // Only once a product has been chosen does the view switch from the share items or
        // progress to the failed group.
        shareProduct?.run {
            setShareItemGroupVisible(false)
            setUploadProgressVisible(false)
            setUploadFailedVisible(true)
        }
    }

    private fun setUploadFailedVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        view!!.findViewById<LinearLayout>(R.id.share_upload_failed_group).apply {
            this.visibility = visibility
        }
    }

    /**
     * After onUploadError the state is 20 unless the song was already published, so this reruns
     * the whole handleShareClick path, including the network and login checks, for the same
     * product.
     */
    private fun resetAndRetry() {
        setUploadFailedVisible(false)
        handleShareClick(shareProduct!!)
    }

    private fun onVideoInfoUpload(bundle: Bundle?) {
        KLog.d(logTag, "onVideoInfoUpload")
        bundle ?: return
        if (!isAdded) return
        val songId = bundle.getInt(IPublishService.recordIdKey, 0)
        if (songId != songInfo!!.songId) {
            KLog.e(logTag, "onUploadSuccess failed")
            return
        }
        // When the video info step reports, the progress view is replaced by the share buttons
        // again.
        setUploadProgressVisible(false)
        setShareItemGroupVisible(true)
    }

    private fun onPublishSuccess(bundle: Bundle?) {
        KLog.d(logTag, "onPublishSuccess")
        bundle ?: return
        val songId = bundle.getInt(IPublishService.recordIdKey, 0)
        val musicUrl = bundle.getString(IPublishService.videoUrlKey)
        // A missing postId reads as 0.
        val postId = bundle.getLong(IPublishService.postIdKey)
        // On a matching id and non-empty URL: reports success and stores state 50 and the postId
        // in a task. Then, if the dialog is still attached and a product was chosen, it shares a
        // link built from the bundle's postId rather than from songInfo, whose postId is set
        // inside that task.
        if (songId == songInfo!!.songId && !musicUrl.isNullOrEmpty()) {
            reportShareResult("1", postId)
            TaskExecutor.fromCallable {
                songInfo!!.state = 50
                songInfo!!.postId = postId
                AppDatabaseBuilder.getInstance(AppContext.getContext()).homeDao.update(songInfo!!)
            }.onError {
                KLog.e(logTag,"onPublishSuccess updateRecord error!",it)
            }.execute()
            if (!isAdded) return
            shareProduct?.apply {
                val urlTemplate = ShareUrls.shareUrlTemplate
                val url = String.format(urlTemplate, postId)
                val category = getShareTitle(shareProduct!!)
                doShare(shareProduct!!, category, Uri.EMPTY, url)
            }
            return
        }
        KLog.e(logTag, "onUploadSuccess failed")
    }

    private fun isAppInstalled(uri: String): Boolean {
        var installed = false
        // getPackageInfo throws when the package is not installed. The catch turns that, and any
        // other failure, into false.
        try {
            val pm = context!!.packageManager
            if (pm.getPackageInfo(uri, 0) != null) {
                installed = true
            }
        } catch (ignored: Exception) {
        }
        return installed
    }

    private fun isFacebookInstalled(): Boolean {
        return isAppInstalled("com.facebook.katana")
    }

    private fun isWhatsAppInstalled(): Boolean {
        return isAppInstalled("com.whatsapp")
    }

    private fun isInstagramInstalled(): Boolean {
        return isAppInstalled("com.instagram.android")
    }

    private fun isLineInstalled(): Boolean {
        return isAppInstalled("jp.naver.line.android")
    }

    /**
     * Facebook, WhatsApp and Line have their own title strings. Every other product uses the
     * shared one.
     */
    private fun getShareTitle(shareProduct: ShareProduct): String {
        return when (shareProduct) {
            ShareProduct.FACEBOOK -> {
                getString(R.string.personal_mysongs_share_FB)
            }
            ShareProduct.WHATSAPP -> {
                getString(R.string.personal_mysongs_share_WhatsApp)

            }
            ShareProduct.LINE -> {
                getString(R.string.personal_mysongs_share_line)

            }
            else -> {
                getString(R.string.personal_mysongs_share_other)
            }
        }
    }

    private fun showCancelConfirm(context: Context) {
        // Only state 10 asks before closing: an upload started in this dialog that has not yet
        // succeeded or failed. Any other state closes at once. Confirming reports result 2 and
        // closes both dialogs, while the negative button closes only the confirm dialog.
        if (songInfo!!.state != 10) {
            dismissAllowingStateLoss()
            return
        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.CommonConfirmDialog)
        builder.setMessage(R.string.personal_mysongs_cancelshare_dialog)
        builder.setNegativeButton(R.string.personal_mysongs_cancelshare_cancel, DismissClickListener)
        builder.setPositiveButton(
            R.string.personal_mysongs_cancelshare_confirm
        ) { dialog, _ ->
            reportShareResult("2")
            dialog.dismiss()
            dismissAllowingStateLoss()
        }
        builder.show()
    }

    override fun onRelease() {
    }

}
