/*
 * Lets a score screen save a screenshot to the gallery and share a result image with a caption to
 * a chosen social app. Caption settings are read from AppConfig when the view model is built.
 * bindRecord must be called before shareBitmap or getMusicLevel, because both read the lateinit
 * record. shareBitmap checks the network and, for four products, whether the app is installed. It
 * then writes the bitmap to a fixed temp file on a background task and, back on the main thread,
 * builds the per-product text, copies it to the clipboard and dispatches the share.
 */
package tv.lorvenor.tuning.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.util.Random
import java.util.UUID
import tv.athena.config.manager.AppConfig
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareDispatcher
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareFileUtils
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.athena.util.taskexecutor.TaskDispatchers
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.kpi.IRecordScoreService
import tv.lorvenor.main.kpi.MusicLevel
import tv.lorvenor.tuning.ui.formatScorePercent
import tv.lorvenor.widget.text.emptyText

class ShareScoreViewModel(val context: Context) : AndroidViewModel(context.applicationContext as Application) {

    /**
     * Set only by bindRecord; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var record: RecordInfo

    //截屏存放的文件路径
    companion object {
        /**
         * Built once from the external storage root when the class loads; shareTempPath is a
         * single file that every share overwrites.
         */
        private val dcimDir = Environment.getExternalStorageDirectory().path + "/DCIM/"
        private val cameraDir = dcimDir + "Camera/"
        private val shareTempPath = "$cameraDir/lorvenor/temp/share_score_temp.jpg"
    }

    /**
     * Filled by loadShareTexts. Once formatShareTxt picks a template into an empty shareText,
     * later shares from this view model reuse that same template.
     */
    private var URL = String.emptyText()
    private var shareText = String.emptyText()
    private var shareTags = String.emptyText()


    init {
        loadShareTexts()
    }


    fun bindRecord(record: RecordInfo) {
        this.record = record
    }

    /**
     * Each call writes to a new random path and asks the gallery to list the file only when
     * saveBitmap returned a file.
     */
    fun saveScreenshot(bitmap: Bitmap): Boolean {
        val saveBitmap = saveBitmap(bitmap, File(createImagePath()))
        saveBitmap?.let { refreshSystemPhoto(context, saveBitmap) }
        // True only when the image was written to the file.
        return saveBitmap?.exists() ?: false
    }


    // 分享图片
    fun shareBitmap(product: ShareProduct, bitmap: Bitmap, activity: AeFragmentActivity) {
        // Runs before any file work, so an offline attempt leaves no temp file behind.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showRes(R.string.network_disconnected)
            return
        }
        // Only these four products are checked for an installed app; every other product goes
        // straight to saving.
        when (product) {
            ShareProduct.FACEBOOK -> {
                if (!isFacebookInstalled()) {
                    ToastUtils.showFor(activity.getString(R.string.share_not_install, "Facebook"), 0)
                    return
                }
            }

            ShareProduct.WHATSAPP -> {
                if (!isWhatsAppInstalled()) {
                    ToastUtils.showFor(activity.getString(R.string.share_not_install, "WhatsApp"), 0)
                    return
                }
            }
            ShareProduct.LINE -> {
                if (!isLineInstalled()) {
                    ToastUtils.showFor(activity.getString(R.string.share_not_install, "Line"), 0)
                    return
                }
            }
            ShareProduct.INSTAGRAM -> {
                if (!isInstagramInstalled()) {
                    ToastUtils.showFor(activity.getString(R.string.share_not_install, "Instagram"), 0)
                    return
                }
            }
            else -> {}
        }

        // The PNG encode and disk write run off the main thread; the result is delivered on
        // TaskDispatchers.main, and the chain runs once start() is called.
        TaskExecutor.execute<File?> {
            saveBitmap(bitmap, File(shareTempPath))
        }.callbackOn(TaskDispatchers.main).then(fun(bitmapPath: File?) {

            if (bitmapPath != null) {
                try {
                    // Any exception from here on, including an unbound record or an empty template
                    // list, is only logged, with no toast.
                    val shareImageUri = ShareFileUtils.getUriForFile(context, providerAuthority, bitmapPath)
                    val shareTextStr = buildShareText(product, getMusicLevel(), record)
                    copyToClipboard(Uri.parse(shareTextStr))
                    shareContent(product, shareTextStr, shareImageUri, activity)
                } catch (e: Exception) {
                    KLog.e("ShareScoreViewModel", "do share error", e)
                }

            } else {
                ToastUtils.showText("failed!")
                KLog.i("ShareScoreViewModel", "requestBitmapAndShare failed")
            }
        }).start()
    }


    /**
     * Example: the array holds three templates, one containing "[{singer}]", and musicSinger is
     * "Unknown". The case-insensitive match drops that one, so nextInt(2) picks one of the two
     * left. If every template holds the placeholder, the list is empty and nextInt(0) throws
     * IllegalArgumentException. A template that comes from config skips this filtering.
     */
    private fun formatShareTxt(level: MusicLevel, record: RecordInfo): String {
        if (TextUtils.isEmpty(shareText)) {
            with(context.resources.getStringArray(R.array.share_score_txt).toList()) {
                if (this.isEmpty()) {
                    return String.emptyText()
                }
                var texts = this
                // 歌手未知时去掉含歌手占位符的文案
                if ("unknown".equals(record.musicSinger, true)) {
                    texts = texts.filter { !it.contains("[{singer}]") }.toList()
                }
                shareText = texts[Random().nextInt(texts.size)]
            }
        }
        return shareText.replace("[{singer}]", record.musicSinger)
                .replace("{similarity}", level.formatScorePercent(record.score))
    }

    /**
     * Facebook layout: tags first, then the caption, then the link, joined by single spaces.
     */
    private fun formatWithTagsAndUrl(level: MusicLevel, record: RecordInfo): String {
        return "$shareTags ${formatShareTxt(level, record)} $URL"
    }

    private fun formatWithTags(level: MusicLevel, record: RecordInfo): String {
        return "${formatShareTxt(level, record)} $shareTags"
    }

    private fun formatWithUrl(level: MusicLevel, record: RecordInfo): String {
        return "${formatShareTxt(level, record)} $URL"
    }

    /**
     * With tags "#t", caption "C" and URL "u": Facebook gets "#t C u", Instagram gets "C #t", and
     * every other product gets "C u".
     */
    private fun buildShareText(product: ShareProduct, level: MusicLevel, record: RecordInfo): String {
        return when (product) {
            ShareProduct.FACEBOOK -> formatWithTagsAndUrl(level, record)
            ShareProduct.INSTAGRAM -> formatWithTags(level, record)
            else -> formatWithUrl(level, record)
        }
    }

    /**
     * Puts the caption, the link parsed from URL and the image URI into a mix content set to Image
     * mode, titled "#lorvenor". Exceptions thrown while dispatching show "failed!" and are logged;
     * results reported later go to a new ShareListener.
     */
    private fun shareContent(product: ShareProduct, shareText: String, shareImageUri: Uri, activity: AeFragmentActivity) {
        try {
            val uri = Uri.parse(URL)
            val mixContent = ShareMixContent(shareText, uri, shareImageUri)
            mixContent.mixMode = ShareMixContent.MixMode.Image
            ShareDispatcher.share(activity, product, ShareMediaContent("#lorvenor", shareText, mixContent), ShareListener())
        } catch (e: Exception) {
            ToastUtils.showText("failed!")
            KLog.i("RecordScoredFragment", "share fail current product = %s,exception = %s", product.key, e.toString())
        }
    }

    /**
     * Stores the text as a URI clip labelled "lorvenor", then shows the paste tip so the user can
     * paste it into the target app.
     */
    private fun copyToClipboard(uri: Uri) {
        val clipboard = AppContext.appContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newUri(context.contentResolver, "lorvenor", uri)
        clipboard.primaryClip = clip
        ToastUtils.showRes(R.string.share_paste_tip)
    }

    /**
     * Returns the written file, or null if preparing the file, encoding or writing failed.
     * Compression is PNG; Android ignores the quality value of 100 for that lossless format.
     */
    private fun saveBitmap(b: Bitmap, file: File): File? {
        KLog.i("RecordScoredFragment", "saveToLocal check")
        try {
            if (file.exists()) {
                file.delete()
            } else {
                // Parent directories are created only when the file is missing; an existing file
                // already has them.
                ensureDirectory(file.parentFile)
            }
            file.createNewFile()
        } catch (e: Exception) {
            KLog.i("RecordScoredFragment", "check dir error")
            return null
        }

        // Declared outside the try so the finally block can close the stream on every path; an
        // error while closing is logged and does not change the return value.
        var out: FileOutputStream? = null
        try {
            KLog.i("RecordScoredFragment", "save bitmap to file begin")
            out = FileOutputStream(file)
            // A failed or thrown compress returns null, as does a file that could not be created.
            if (!b.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                KLog.e("RecordScoredFragment", "compress bitmap error!")
                return null
            }
            out.flush()
        } catch (e: Exception) {
            KLog.e("RecordScoredFragment", "save bitmap to file error!")
            return null
        } finally {
            try {
                out?.close()
            } catch (e: Exception) {
                KLog.e("RecordScoredFragment", "close File error!")
            }

        }
        KLog.i("RecordScoredFragment", "save bitmap to file end")
        return file
    }

    // 确保文件目录全部建好
    private fun ensureDirectory(file: File) {
        // The mkdirs result is not checked; a failure shows up at createNewFile or
        // FileOutputStream instead.
        if (!file.exists()) {
            file.mkdirs()
        }
    }


    /**
     * 刷新相册
     */
    private fun refreshSystemPhoto(contex: Context, file: File) {
        try {
            // 发现文件
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.parse("file://" + file.path)
            contex.sendBroadcast(intent)
            MediaStore.Images.Media.insertImage(contex.contentResolver, file.absolutePath,
                    file.name, null)
        } catch (e: Exception) {
            KLog.e("ShareScoreViewModel", "refreshSystemPhoto", e)
        }

    }

    /**
     * Recomputed on each access; for example, package "a.b" gives "a.b.provider".
     */
    private val providerAuthority: String
        get() = AppContext.packageName + ".provider"


    /**
     * 创建随机的图片名字
     */
    private fun createImagePath(): String {
        // A random UUID name keeps every saved screenshot, unlike the share temp file, which is
        // overwritten.
        return "$cameraDir/lorvenor/score_${UUID.randomUUID()}.jpg"
    }

    /**
     * URL and shareText default to "", which TextUtils.isEmpty treats as no template, so
     * formatShareTxt picks one. The tags fall back to the string resource when config has no
     * value.
     */
    private fun loadShareTexts() {
        URL = AppConfig.getString("app_url", "")
        shareText = AppConfig.getString("share_score_txt", "")
        val shareTagsStr = context.getString(R.string.share_score_tags)
        shareTags = AppConfig.getString("share_score_tags", shareTagsStr)
        KLog.i("ShareScoreViewModel", "loadShareTxt: $URL-$shareText-$shareTags")
    }

    private fun isFacebookInstalled(): Boolean {
        return isPackageInstalled("com.facebook.katana")
    }

    private fun isWhatsAppInstalled(): Boolean {
        return isPackageInstalled("com.whatsapp")
    }

    private fun isInstagramInstalled(): Boolean {
        return isPackageInstalled("com.instagram.android")
    }

    private fun isLineInstalled(): Boolean {
        return isPackageInstalled("jp.naver.line.android")
    }

    /**
     * getPackageInfo throws for a package that is not installed, and that exception becomes false.
     */
    private fun isPackageInstalled(packagename: String): Boolean {
        return try {
            val packageInfo: PackageInfo? = context.packageManager.getPackageInfo(packagename, 0)
            packageInfo != null
        } catch (e: Exception) {
            false
        }

    }

    /**
     * Maps the bound record's score to a level; the !! throws NullPointerException if no
     * IRecordScoreService is registered.
     */
    fun getMusicLevel() :MusicLevel{
      return  ServiceLocator.getService<IRecordScoreService>(IRecordScoreService::class.java)!!.getMusicLevel(record.score)
    }

    /**
     * A success is only logged; a failure shows the result's description as a toast and logs its
     * error code.
     */
    class ShareListener : IShareListener {

        override fun onShareSuccess(product: ShareProduct) {
            KLog.i("RecordScoredFragment", "share success:%s", product.key)
        }

        override fun onShareFail(product: ShareProduct, failResult: ShareFailResult) {
            ToastUtils.showText(failResult.description)
            KLog.d("RecordScoredFragment", "share fail code:%d", failResult.errorCode)
        }


    }


}
