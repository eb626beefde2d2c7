/*
 * Shows the settings screen: back, developer (debuggable builds only), cache, about and
 * login/logout rows. The cache size is the sum of the top-level files in the image disk cache
 * folder and the .Record folder. It is counted by a Maybe on an io thread and shown on the main
 * thread. Clearing runs a second Maybe that deletes .Record and Glide's disk cache, then counts
 * again. The cacheSize field links the two flows: the clear dialog opens only after a loaded size
 * above zero has been stored. Login and logout events come in through onloginSuccess and onlogout
 * and refresh the logout row.
 */
package tv.lorvenor.homeui.setting

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeObserver
import io.reactivex.MaybeOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.auth.api.event.LoginEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.file.FileUtils
import tv.athena.util.toast.ToastUtils
import tv.athena.imageloader.api.IImageloaderService
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.main.kpi.IKtvBackgroundService
import java.io.File

class SettingActivity : LorvenorBaseActivity() {
    /**
     * Last total in bytes passed to showCacheSize. It starts at 0, so a tap on the cache row
     * before the first count finishes only shows the no-cache toast.
     */
    private var cacheSize: Long = 0

    /**
     * Stateless listener shared by every logout dialog; cancelling only dismisses it.
     */
    private object LogoutCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    private object ClearCacheCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // Runs after setContentView because every findViewById in initViews needs the inflated
        // layout.
        initViews()
    }

    private fun initViews() {
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            //返回
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_developer_setting).setOnClickListener {
            //调试设置
            val intent = Intent(this, DeveloperSettingActivity::class.java)
            startActivity(intent)
        }
        val currentRuntime = BasicConfig.getInstance()
        // The developer row keeps its click listener but is removed from layout when the runtime
        // is not debuggable.
        if (!currentRuntime.isDebuggable()) {//非调试模式，不显示
            findViewById<LinearLayout>(R.id.ll_developer_setting).visibility = View.GONE
        }
        // Starts the asynchronous count; cacheSize and the size text are filled in later on the
        // main thread.
        loadCacheSize()
        findViewById<LinearLayout>(R.id.ll_clear_cache).setOnClickListener {
            showClearCacheDialog()
        }
        findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            val intent = Intent(this, AboutActivity::class.java)
            startActivity(intent)
        }
        // Sets the row's starting visibility from the current login state; events keep it current
        // afterwards.
        updateLogoutRow()
        findViewById<LinearLayout>(R.id.ll_logout).setOnClickListener {
            // Logged in: ask for confirmation first. Otherwise open the login screen through its
            // ARouter path.
            if (AccountManager.isLoggedIn()) {
                AlertDialog.Builder(this, R.style.CommonConfirmDialog)
                        .setMessage(R.string.personal_setting_logout_dialog)
                        .setNegativeButton(R.string.personal_setting_logout_cancel, SettingActivity.LogoutCancelListener)
                        .setPositiveButton(R.string.personal_setting_logout_confirm, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                // Logs out, then leaves the KTV room only if the background
                                // service exists and reports being active. A null service skips
                                // both calls. The screen closes in every case.
                                AuthManager.logout()
                                val serviceKtv = ServiceLocator.getService(IKtvBackgroundService::class.java)
                                if (serviceKtv?.isKtvBackground() == true) {//主动离开ktv
                                    ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                                }
                                di.dismiss()
                                this@SettingActivity.finish()
                            }
                        })
                        .show()
            } else {
                ARouter.getInstance().build("/Login/LoginActivity").navigation(this)
            }
        }
    }

    /**
     * Called at startup and on each login or logout event; repeated calls just reapply the same
     * state.
     */
    private fun updateLogoutRow() {
        if (AccountManager.isLoggedIn()) {
            findViewById<LinearLayout>(R.id.ll_logout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_logout).setText(R.string.personal_setting_logout)
        } else {
            findViewById<LinearLayout>(R.id.ll_logout).visibility = View.GONE
        }
    }

    /**
     * Called by SettingActivity$$SlyBinder when a LoginEvent is dispatched; the event object is
     * not read.
     */
    @RuntimeMethodAnnotation
    fun onloginSuccess(event: LoginEvent) {
        updateLogoutRow()
    }

    /**
     * Counterpart for LogoutEvent, routed the same way.
     */
    @RuntimeMethodAnnotation
    fun onlogout(event: LogoutEvent) {
        updateLogoutRow()
    }

    /**
     * 清除缓存
     */
    private fun showClearCacheDialog() {
        KLog.i(logTag, "onClickClearCache")
        // With nothing counted, only a toast appears and no deletion runs.
        if (cacheSize > 0) {
            AlertDialog.Builder(this, R.style.CommonConfirmDialog)
                    .setMessage(R.string.personal_setting_cache_dialog)
                    .setNegativeButton(R.string.personal_setting_cache_cancel, ClearCacheCancelListener)
                    .setPositiveButton(R.string.personal_setting_cache_confirm, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // Deletion runs on an io thread and the result comes back on the main
                            // thread. bindUntilEvent stops delivery once the activity is
                            // destroyed. Success shows a toast and recounts; failure shows the
                            // failed toast.
                            createClearCacheMaybe()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                    .subscribe(object : MaybeObserver<Boolean> {
                                        override fun onComplete() {
                                        }

                                        override fun onSubscribe(d: Disposable) {
                                        }

                                        override fun onSuccess(result: Boolean) {
                                            onCacheCleared(result)
                                        }

                                        override fun onError(e: Throwable) {
                                            ToastUtils.show(R.string.personal_setting_cache_failed)
                                        }
                                    })
                            // The report and dismissal happen right after subscribing, without
                            // waiting for the deletion result.
                            HiidoReporter.reportEvent("7011", "0054", mapOf(pair = Pair("key1", "5")))
                            di.dismiss()
                        }
                    })
                    .show()
        } else {
            ToastUtils.show(R.string.personal_setting_no_cache)
        }
    }

    /**
     * Both sizes are summed inside one emission. An exception from either step becomes an error
     * that carries only its message.
     */
    private fun createCacheSizeMaybe(): Maybe<Long> {
        return Maybe.create(object : MaybeOnSubscribe<Long> {
            override fun subscribe(emitter: MaybeEmitter<Long>) {
                try {
                    var result = 0L
                    result += getImageCacheSize()//计算glide图片缓存大小
                    result += getRecordSize()//计算.Record目录大小
                    emitter.onSuccess(result)
                } catch (e: Exception) {
                    emitter.onError(Throwable(e.message))
                }
            }
        })
    }

    private fun getRecordSize(): Long {
        // If getLorvenorSubDir returns null, !! throws here, which reaches onError.
        val directory = BasicConfig.getInstance().getLorvenorSubDir(".Record")!!
        return getDirectorySize(directory)
    }

    /**
     * Adds the lengths of regular files directly inside the folder; subfolders are not counted.
     * Example: files of 100 and 50 bytes plus a subfolder give 150. A missing path, a non-folder
     * or a null listing gives 0.
     */
    private fun getDirectorySize(directory: String): Long {
        val dir = File(directory)
        if (dir.exists() && dir.isDirectory) {
            var result = 0L
            val files = dir.listFiles() ?: return 0
            val length = files!!.size
            for (i in 0 until length) {
                if (files!![i] != null && files!![i].isFile) {
                    result += files!![i].length()
                }
            }
            return result
        }
        return 0
    }

    /**
     * Builds the path of Glide's default disk cache folder under the app cache dir, so
     * getImageCacheSize measures what clearGlideCaches empties.
     */
    private fun getImageCacheDirPath(): String {
        val applicationContext = applicationContext
        return applicationContext.cacheDir.toString() + File.separator + "image_manager_disk_cache"
    }

    private fun getImageCacheSize(): Long {
        return getDirectorySize(getImageCacheDirPath())
    }

    /**
     * 载入缓存大小
     */
    private fun loadCacheSize() {
        createCacheSizeMaybe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MaybeObserver<Long> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(result: Long) {
                        showCacheSize(result)
                    }

                    override fun onError(e: Throwable) {
                        // Shows zero as formatted text but leaves cacheSize untouched.
                        findViewById<TextView>(R.id.tv_cache_size).setText(FileUtil.formatFileSize(0))
                    }
                })
    }

    private fun showCacheSize(size: Long) {
        cacheSize = size
        findViewById<TextView>(R.id.tv_cache_size).setText(FileUtil.formatFileSize(size))
    }

    /**
     * The Boolean is not inspected. The recount keeps cacheSize and the text in line with what
     * remains.
     */
    private fun onCacheCleared(result: Boolean?) {
        ToastUtils.show(R.string.personal_setting_cache_success)
        loadCacheSize()
    }

    /**
     * 清除缓存
     */
    private fun createClearCacheMaybe(): Maybe<Boolean> {
        // Deletes .Record before Glide's cache. If the first step throws, the second does not run
        // and the observer gets an error.
        return Maybe.create(object : MaybeOnSubscribe<Boolean> {
            override fun subscribe(emitter: MaybeEmitter<Boolean>) {
                try {
                    deleteRecordDir()
                    clearGlideCaches()
                    emitter.onSuccess(true)
                } catch (e: Exception) {
                    emitter.onError(Throwable(e.message))
                }
            }
        })
    }

    private fun clearGlideCaches() {
        // Glide's clearDiskCache must run off the main thread, which the io scheduler provides.
        // The image loader service then pauses requests for this activity. A missing service makes
        // !! throw, and this reaches onError.
        Glide.get(applicationContext)?.clearDiskCache()
        ServiceLocator.getService(IImageloaderService::class.java)!!.pauseRequests(this)
    }

    /**
     * A null or empty path makes this a no-op. Otherwise the whole .Record path goes to
     * FileUtils.deleteFile.
     */
    private fun deleteRecordDir() {
        val directory = BasicConfig.getInstance().getLorvenorSubDir(".Record")
        if (TextUtils.isEmpty(directory)) {
            return
        }
        FileUtils.deleteFile(directory!!)
    }

    companion object {
        private var logTag = "AboutActivity"
    }

    /**
     * Every finish, from the back row, the logout confirmation or elsewhere, plays the slide
     * animations.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_right_out)
    }
}
