/*
 * Shows a bottom-sheet share menu in a dialog fragment, sends the chosen target through
 * ShareDispatcher, and reports display and clicks via HiidoReporter. showShareDialog checks the
 * network, puts the ShareRequest and room id into the arguments and shows the fragment;
 * onCreateView reads them back and binds one click listener per button. A click goes through
 * shareToProduct, which reports it, checks the network and app installation, joins the tags and
 * calls doShare. doShare either copies the link or builds a ShareMediaContent and dispatches it,
 * with this dialog as the IShareListener. ShareImageCallback is a second entry: it first writes a
 * bitmap to a fixed DCIM file and shares that file's content URI as the cover.
 */
package tv.athena.share.ui

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle2.components.support.RxDialogFragment
import java.io.File
import java.io.FileOutputStream
import tv.athena.core.component.EventSubscriber
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.imageloader.api.IImageCallBack
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareDispatcher
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareFileUtils
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent
import tv.athena.share.ui.api.ShareRequest
import tv.athena.util.AppContext
import tv.athena.util.CollectionUtils
import tv.athena.util.NetworkUtil
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.share.R

/**
 * @description 分享菜单的弹窗
 */
internal class ShareCommonDialog : RxDialogFragment(), EventSubscriber, IShareListener {

    companion object {
        private val TAG = "ShareCommonDialog"
        /**
         * Built once from the external storage root; cameraPath and shareImagePath nest under it,
         * so the shared image always lands at DCIM/Camera/singoshareimage.jpg.
         */
        private val dcimPath = Environment.getExternalStorageDirectory().path + "/DCIM/"
        private val cameraPath = dcimPath + "Camera/"
        /**
         * Bundle keys written by showShareDialog and read back by readArguments; both sides must
         * use the same strings.
         */
        val requestKey = "share_request"
        val roomIdKey = "share_room_id"
        private val shareImagePath = cameraPath + "singoshareimage.jpg"
    }

    //分享的信息
    private var shareRequest: ShareRequest? = null
    //分享到哪里
    private var product: ShareProduct? = null
    //分享按钮所在页面的房间厅信息，用于数据上报
    private var roomId: Long = 0L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, so it has to run here rather
        // than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ShareBottomDialog)
        this.setCancelable(true)
        // Registered here and unregistered in onDestroy, so the subscription covers the fragment's
        // whole life, not just the time it is visible.
        EventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.layout_share_common_dialog, container, false)
        // The arguments survive recreation and are read first. The saved bundle is used only
        // when there are no arguments.
        readArguments(savedInstanceState)
        initViews(view)
        // Tapping outside dismisses the dialog; the key listener below sends Back to dismissSelf
        // instead of the default cancel.
        dialog!!.setCanceledOnTouchOutside(true)
        if (dialog!!.window != null) {
            val window = dialog!!.window
            window!!.attributes.windowAnimations = R.style.CommonDialogAnimation
            dialog!!.setOnKeyListener { dialog: DialogInterface, keyCode: Int, event: KeyEvent -> handleBackKey(dialog, keyCode, event) }
        }
        return view
    }

    private fun readArguments(saveInstanceState: Bundle?) {
        val bundle = arguments ?: saveInstanceState
        if (bundle != null) {
            shareRequest = bundle.getParcelable(ShareCommonDialog.requestKey)
            // getLong returns 0 when the key is absent, so the reports carry room id 0 if none was
            // supplied.
            roomId = bundle.getLong(ShareCommonDialog.roomIdKey)
        }
    }

    private fun handleBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {//确保只针对Back键的KeyDown消息进行处理
            dismissSelf(context!!)
            // Returning true consumes the key, so the dialog's own Back handling does not also
            // run.
            return true
        }
        return false
    }

    /**
     * 调整布局
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        // Full width and content height, anchored to the bottom, so the menu sits like a bottom
        // sheet; a missing dialog or window leaves the default layout.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
    }

    /**
     * 初始化内容
     */
    private fun initViews(view: View) {
        bindClickListeners(view)
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners(view: View) {
        // Each button maps to one ShareProduct; INSTAGRAM has an install check and a product code,
        // but no button is bound to it here.
        view.findViewById<View>(R.id.facebook_share).setOnClickListener {
            shareToProduct(ShareProduct.FACEBOOK)
        }
        view.findViewById<View>(R.id.line_share).setOnClickListener {
            shareToProduct(ShareProduct.LINE)
        }
        view.findViewById<View>(R.id.whatsapp_share).setOnClickListener {
            shareToProduct(ShareProduct.WHATSAPP)
        }
        view.findViewById<View>(R.id.other_share).setOnClickListener {
            shareToProduct(ShareProduct.SYSTEM)
        }
        view.findViewById<View>(R.id.copy_share).setOnClickListener {
            shareToProduct(ShareProduct.COPY)
        }
        view.findViewById<View>(R.id.share_close).setOnClickListener {
            dismissSelf(context!!)
        }

    }


    /**
     * 展示弹窗并上报
     */
    fun showShareDialog(
        activity: FragmentActivity, shareRequest: ShareRequest, roomId: Long
    ) {
        KLog.info(TAG, "shareMySong songInfo=%s", shareRequest)
        // When offline, the method returns after a toast, so neither the dialog nor the 0059
        // report happens.
        val isNetWorkEnable = NetworkUtil.isNetworkAvailable(activity)
        if (!isNetWorkEnable) {
            ToastUtils.showToast("network error!")
            return
        }

        try {
            val bundle = Bundle()
            bundle.putParcelable(ShareCommonDialog.requestKey, shareRequest)
            bundle.putLong(ShareCommonDialog.roomIdKey, roomId)
            // Written before show, so that readArguments finds them when onCreateView runs.
            arguments = bundle
            show(activity.supportFragmentManager, TAG)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs even if show threw, because that exception is caught above; only the offline path
        // skips this report.
        reportShowEvent(shareRequest, roomId)
    }

    private fun reportShowEvent(shareRequest: ShareRequest, roomId: Long) {
        //数据上报：0059分享按钮点击展示
        HiidoReporter.reportEvent(
            "7013", "0059",
            mapOf(
                Pair("key1", shareRequest.title),
                Pair("key2", roomId.toString())
            )
        )
    }

    /**
     * @param tag Dialog的标签名
     */
    @SuppressLint("RestrictedApi")
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            // Commits a removal of this fragment before super.show adds it under tag; a null
            // manager fails the !! and the catch leaves the dialog unshown.
            manager!!.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 分享到平台
     */
    private fun shareToProduct(product: ShareProduct) {
        if (shareRequest == null) {
            // Without a request there is nothing to share or report, so the dialog just closes.
            dismissAllowingStateLoss()
            return
        }

        // Reported before the network check, so a click is counted even when the share then stops
        // because the device is offline or the app is missing.
        reportShareClick(product)
        val isNetWorkEnable = NetworkUtil.isNetworkAvailable(context!!)
        //network not connected
        if (!isNetWorkEnable) {
            ToastUtils.showToast(getString(R.string.network_disconnected))
            return
        }
        //preAction
        val appflyerEventReporter = ServiceLocator.getService(IAppflyerEventReporter::class.java)
        // When no IAppflyerEventReporter is found, ?. skips the event and sharing continues.
        appflyerEventReporter?.reportEvent("songs_share")


        //检测对应平台是否安装
        when (product) {
            // Only the four app targets are checked; SYSTEM and COPY fall to else and go straight
            // on. A missing app shows a toast and returns before product is stored.
            ShareProduct.FACEBOOK -> if (!isFacebookInstalled()) {
                ToastUtils.showFor(context!!.getString(R.string.share_not_install, "Facebook"), 0)
                return
            }
            ShareProduct.WHATSAPP -> if (!isWhatsAppInstalled()) {
                ToastUtils.showFor(context!!.getString(R.string.share_not_install, "WhatsApp"), 0)
                return
            }
            ShareProduct.LINE -> if (!isLineInstalled()) {
                ToastUtils.showFor(context!!.getString(R.string.share_not_install, "Line"), 0)
                return
            }
            ShareProduct.INSTAGRAM -> if (!isInstagramInstalled()) {
                ToastUtils.showFor(context!!.getString(R.string.share_not_install, "Instagram"), 0)
                return
            }
            else -> {}
        }

        this.product = product

        val title = shareRequest!!.title
        val url = shareRequest!!.url
        //标签直接拼接，无分隔符
        var hashtags = ""
        val shareTags = shareRequest!!.shareTags
        // For tags "#a" and "#b", hashtags becomes "#a#b"; a null list leaves it empty.
        if (shareTags != null) {
            val builder = StringBuilder()
            for (shareTag in shareTags) {
                builder.append(shareTag)
            }
            hashtags = builder.toString()
        }
        // Passing Uri.EMPTY as the cover keeps doShare from switching the mix content to image
        // mode.
        doShare(product, title, Uri.EMPTY, url, hashtags)
    }

    private fun reportShareClick(product: ShareProduct) {
        if (shareRequest == null) {
            return
        }
        val productCode = getProductCode(product)

        // Event 0060 carries the title, the numeric code from getProductCode and the room id, all
        // as strings.
        HiidoReporter.reportEvent(
            "7013", "0060",
            mapOf(
                Pair("key1", shareRequest!!.title),
                Pair("key2", productCode.toString()),
                Pair("key3", roomId.toString())
            )
        )
    }

    private fun getProductCode(product: ShareProduct): Int {
        // Example: FACEBOOK is reported as "12"; any product not listed is reported as 0.
        return when (product) {
            ShareProduct.COPY -> 1
            ShareProduct.SYSTEM -> 2
            ShareProduct.INSTAGRAM -> 11
            ShareProduct.FACEBOOK -> 12
            ShareProduct.LINE -> 13
            ShareProduct.WHATSAPP -> 14
            else -> 0
        }
    }

    /**
     * 将Bitmap 图片保存到本地路径
     */
    private fun saveBitmapToFile(mBitmap: Bitmap?): File? {
        KLog.info(TAG, "saveToLocal bitmap")
        var fos: FileOutputStream? = null
        var file: File? = null
        var saved = false
        try {
            // The path is fixed, so each save replaces the last image: an existing file is
            // deleted, and otherwise the DCIM and Camera folders are made one level at a time with
            // mkdir.
            file = File(shareImagePath)
            if (file.exists()) {
                file.delete()
            } else {
                val pathFile = File(dcimPath)
                if (!pathFile.exists()) {
                    pathFile.mkdir()
                }

                val childFile = File(cameraPath)
                if (!childFile.exists()) {
                    childFile.mkdir()
                }
            }
        } catch (e: Exception) {
            // Failures here are only logged; the write below still runs and fails on its own if
            // the folder is missing.
            KLog.info(TAG, e.toString())
        }

        try {
            KLog.info(TAG, "saveToLocal bitmap begin")
            fos = FileOutputStream(file!!)
            // Only a successful compress marks saved and broadcasts a media scan, so the gallery
            // indexes the file.
            if (mBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush()
                fos.close()
                saved = true
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(file)
                context!!.sendBroadcast(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: Exception) {
                KLog.info(TAG, "close File error!")
            }
            // A failed write deletes the partial file, but the File object is still returned, so
            // callers have to check exists().
            if (!saved) {
                file?.delete()
            }
        }

        return file
    }

    private fun getProviderAuthority(): String {
        // Authority passed to ShareFileUtils.getUriForFile: the app's package name plus
        // ".provider".
        return AppContext.packageName + ".provider"
    }

    /**
     * 分享动作
     */
    fun doShare(product: ShareProduct, title: String, coverUri: Uri, h5Url: String, hashtags: String) {
        // Checked again because ShareImageCallback can reach doShare without going through
        // shareToProduct.
        val isNetWorkEnable = NetworkUtil.isNetworkAvailable(AppContext.getContext())
        //network not connected
        if (!isNetWorkEnable) {
            ToastUtils.showToast(getString(R.string.network_disconnected))
            return
        }
        try {

            if (product == ShareProduct.COPY) {
                //复制
                copyToClipboard(h5Url, product)
                // This return skips dismissAllowingStateLoss at the end, so the dialog stays open
                // after copying.
                return
            }


            // The text is the title and the URL joined by one space, for example title "Hi" and
            // url "u" give "Hi u"; image mode is set only when a real cover URI is passed, as on
            // the ShareImageCallback path.
            val mixContent = ShareMixContent("$title $h5Url", Uri.parse(h5Url), coverUri)
            if (coverUri != Uri.EMPTY) {
                mixContent.mixMode = ShareMixContent.MixMode.Image
            }
            val content = ShareMediaContent(
                "#lorvenor",
                "$title $h5Url",
                mixContent
            )

            // When there are no hashtags, the referrer falls back to "#lorvenor".
            if (CollectionUtils.isEmpty(hashtags)) {
                content.referrer = "#lorvenor"
            } else {
                content.referrer = hashtags
            }

            // If the host is not an AeFragmentActivity, or there is no activity, the cast throws
            // and the catch logs it. Because this dialog is the listener, results arrive in
            // onShareSuccess and onShareFail.
            ShareDispatcher.share((activity as AeFragmentActivity), product, content, this)
        } catch (e: Exception) {
            KLog.info(
                TAG, "doShare fail current procuct = %s,exception = %s ", product.key,
                e.toString()
            )
        }

        // Reached after a dispatch and also after a caught failure, so the menu closes either way.
        dismissAllowingStateLoss()

    }

    /**
     * 分享成功的回调
     */
    override fun onShareSuccess(shareProduct: ShareProduct) {
        // The toast takes a resource id, so it still shows after the dialog is dismissed.
        ToastUtils.showToast(R.string.personal_mysongs_share_success)
    }

    /**
     * 分享失败的回调
     */
    override fun onShareFail(shareProduct: ShareProduct, shareFailResult: ShareFailResult) {
        KLog.info(TAG, "onShareFail current procuct = %s ", shareProduct.key)
        KLog.info(TAG, "shareFailResult code = " + shareFailResult.errorCode)

        // Code 100001 shows no toast; every other code, including 300001, shows the same failure
        // message.
        if (shareFailResult.errorCode == 300001) {
            ToastUtils.showToast(R.string.personal_mysongs_share_failed)
        } else if (shareFailResult.errorCode != 100001) {
            //分享失败
            ToastUtils.showToast(R.string.personal_mysongs_share_failed)
        }
    }

    /**
     * 分享到剪切板
     *
     */
    private fun copyToClipboard(link: String, product: ShareProduct?) {
        // Only COPY writes to the clipboard; an empty link is not copied, but the copied toast
        // still shows.
        if (product === ShareProduct.COPY) {
            val clip = AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            if (!TextUtils.isEmpty(link)) {
                clip.setText(link)
                KLog.info(TAG, "copyToClipBoard link=%s", link)
            }

            //"已复制"
            ToastUtils.showToast(R.string.personal_mysongs_share_copylink)
        }

    }

    fun onShareCancel() {

    }

    /**
     * Saves the loaded bitmap to the shared file, then shares it as the cover. The empty hashtags
     * make the referrer fall back to "#lorvenor".
     */
    class ShareImageCallback(
        private val dialog: ShareCommonDialog,
        private val product: ShareProduct,
        private val title: String,
        private val h5Url: String
    ) : IImageCallBack<Bitmap> {
        override fun onFailure() {
            // Only logs; nothing is shared and the dialog is not dismissed from here.
            KLog.info(TAG, "getBitmap failed")
        }

        override fun onSuccess(resource: Bitmap) {
            val file = dialog.saveBitmapToFile(resource)
            if (file != null && file.exists()) {
                try {
                    // The saved file becomes a content URI through the provider authority, so
                    // doShare sees a non-empty cover and uses image mode; a failure to build the
                    // URI is only logged.
                    dialog.doShare(
                        product,
                        title,
                        ShareFileUtils.instance.getUriForFile(
                            dialog.context!!,
                            dialog.getProviderAuthority(),
                            file
                        ),
                        h5Url,
                        ""
                    )
                } catch (e: Exception) {
                    KLog.info(TAG, e.toString())
                }

            } else {
                KLog.info(TAG, "requestBitmapAndShare failed")
            }
        }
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

    private fun isAppInstalled(packageName: String): Boolean {
        return try {
            // getPackageInfo throws when the package is not installed, so the catch is what
            // returns false in that case.
            context!!.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: Exception) {
            false
        }

    }

    /**
     * dismiss自己
     */
    private fun dismissSelf(it: Context) {
        // dismissAllowingStateLoss does not throw if the fragment's state was already saved, so
        // Back and the close button can dismiss at any point.
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
