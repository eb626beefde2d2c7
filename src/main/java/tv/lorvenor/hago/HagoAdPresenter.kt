/*
 * Decides whether each numbered ad location may show a Hago ad, and handles its show and click
 * events. initialize checks whether the package com.yy.hiyo is installed. If it is not, initialize
 * loads the remote config in a coroutine and reloads it whenever that config key changes, and each
 * load posts one HagoAdEvent per non-null location on the UI dispatcher. The query methods read
 * the shared adConfig together with per-location counts from HagoAdShowCounter, which showHagoAd
 * increments. Until a load finishes adConfig is null, so every query returns false or null.
 */
package tv.lorvenor.hago

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils

import com.tv.lorvenor.hago.api.IHagoAdService
import com.tv.lorvenor.hago.bean.HagoAdConfig

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.listener.ConfigChangeListener
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.hago.event.HagoAdEvent
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.webview.api.IWebView

/**
 * @Description: Hago广告管理类
 */
class HagoAdPresenter : IHagoAdService {

    companion object {
        internal const val TAG = "HagoAdPresenter"
    }

    /**
     * Assigned from a background coroutine in loadConfigAsync and replaced whole on each reload;
     * stays null if Hiyo was installed at initialize.
     */
    private var adConfig: HagoAdConfig? = null

    private val showCounter = HagoAdShowCounter()

    fun initialize() {
        KLog.info(TAG, "onCreate")
        // The install status is reported on every initialize, whichever way it comes out.
        val isHagoInstalled = isHiyoInstalled()
        // 首先需要统计一下当前Hiyo安装状态
        HagoAdReporter.reportInstallStatus(isHagoInstalled)
        // In this case no config is loaded and no listener is registered.
        if (isHagoInstalled) {
            KLog.info(TAG, "onCreate hago had install in device")
            // hago已经安装
            return
        }
        loadConfigAsync()
        // The listener ignores the changed value and refetches the whole object under the same
        // key.
        AppConfig.addListener("lorvenor_android_hago_ad", object : ConfigChangeListener {
            override fun onConfigChanged(valuse: String) {
                loadConfigAsync()
            }
        })
    }

    /**
     * 是否需要显示hago广告
     * 判断条件：手机未安装hiyo && 服务端开启 && 是否超出展示次数
     */
    override fun needShowHagoAd(location: Int): Boolean {
        // This scans the installed packages on every call, so installing Hiyo after startup hides
        // all ads from then on.
        if (isHiyoInstalled()) {
            return false  //hago已经安装
        }
        val hagoAd = findAdLocation(location)
        if (hagoAd != null && hagoAd.show) {
            // getShowCount returns null only when CommonPref has no instance, and that case counts
            // as zero shows.
            val showCount = showCounter.getShowCount(hagoAd.location)
            // With showLimit 3, a stored count of 3 returns false.
            return (showCount ?: 0) < hagoAd.showLimit
        }
        return false
    }

    /**
     * 判断是否是热门MV
     */
    override fun isHotMv(mvId: Long): Boolean {
        // 8为MV广告位
        val needShow = needShowHagoAd(8)
        // A hot MV needs the MV slot itself to pass the install, switch and limit checks first.
        if (!needShow) {
            return false
        }
        // A null config or a null mvId list gives false.
        return adConfig?.mvId?.contains(mvId) ?: false
    }

    /**
     * 获取广告信息
     */
    override fun getShowHagoAdInfo(location: Int): HagoAdConfig.AdLocation? {
        if (!needShowHagoAd(location)) {
            return null
        }
        return findAdLocation(location)
    }

    /**
     * 点击广告事件
     */
    override fun clickHagoAd(activity: Activity, config: HagoAdConfig.AdLocation) {
        KLog.info(TAG, "clickHagoAd config: $config")

        /**
         * 广告点击行为统计
         */
        HagoAdReporter.reportClick(config)
        // The click is reported even when there is no jump target.
        if (TextUtils.isEmpty(config.jumpUri)) {
            return
        }
        // Type 1 opens the URI in the web view and type 2 hands it to the navigator as an app
        // scheme with the application context. Any other type does nothing, and a missing service
        // is skipped.
        when (config.jumpUriType) {
            1 -> {
                val webViewService = ServiceLocator.getService(IWebView::class.java)
                webViewService?.loadUrl(activity, config.jumpUri)
            }
            2 -> {
                val navigator = ServiceLocator.getService(INavigator::class.java)
                navigator?.openAppWithScheme(null, BasicConfig.getInstance().appContext, config.jumpUri)
            }
        }
    }

    /**
     * 展示广告事件
     */
    override fun showHagoAd(config: HagoAdConfig.AdLocation) {
        KLog.info(TAG, "showHagoAd config: $config")
        /**
         * 广告展示行为统计
         */
        HagoAdReporter.reportShow(config)
        // 统计广告展示次数
        showCounter.incrementShowCount(config.location)
    }

    /**
     * Returns the first non-null entry whose location matches, so later duplicates are ignored;
     * returns null while no config is loaded.
     */
    private fun findAdLocation(location: Int): HagoAdConfig.AdLocation? {
        if (isAdListEmpty()) {
            return null
        }
        // The scan works on a copy of the list taken once.
        val adList = adConfig?.ad?.toList()
        adList?.forEach {
            if (it != null && it.location == location) {
                return it
            }
        }
        return null
    }

    /**
     * The lock is held only while the coroutine is started, not while the config is fetched and
     * assigned.
     */
    @Synchronized
    private fun loadConfigAsync() {
        launch {
            adConfig = AppConfig.getObject("lorvenor_android_hago_ad", HagoAdConfig::class.java)
            KLog.info(TAG, "loadConfigAsync mHagoConfig: $adConfig")
            // Events go out only when the loaded config has at least one entry.
            if (!isAdListEmpty()) {
                launch(UI) {
                    postAdLocations(adConfig?.ad)
                }
            }
        }
    }

    private fun isAdListEmpty(): Boolean {
        return adConfig == null || adConfig?.ad.isNullOrEmpty()
    }

    private fun postAdLocations(adLocations: List<HagoAdConfig.AdLocation?>?) {
        if (adLocations.isNullOrEmpty()) {
            return
        }
        adLocations?.toList()?.forEach {
            it?.let {
                EventBus.post(HagoAdEvent(it))
            }
        }
    }

    /**
     * 判断Hago是否被安装
     */
    private fun isHiyoInstalled(): Boolean {
        return isPackageInstalled(BasicConfig.getInstance().appContext, "com.yy.hiyo")
    }

    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // Compares every installed package name in turn, and any exception is logged and treated
        // as not installed.
        try {
            val packages: List<PackageInfo>? = context.packageManager.getInstalledPackages(0)
            if (packages != null) {
                for (i in 0 until packages.size) {
                    if (packages[i].packageName == packageName) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            KLog.error(TAG, "Empty Catch on isAppInstalled", e)
        }
        return false
    }
}
