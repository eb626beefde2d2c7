/*
 * Sends ad statistics through HiidoSDK as times events tied to the current user id, with values in
 * a Property under key1 to key3. Install status is sent as 1 or 0. Show and click events share one
 * event id, differ in the second code, and carry the location and image URL.
 */
package tv.lorvenor.hago

import android.text.TextUtils

import com.tv.lorvenor.hago.bean.HagoAdConfig
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property

import tv.athena.auth.api.AccountManager

/**
 * @Description: 广告统计上报
 */
object HagoAdReporter {

    /**
     * 广告安装状态统计
     */
    fun reportInstallStatus(status: Boolean) {
        val property = Property()
        property.putString("key1", if (status) "1" else "0")
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7028", "0170", property)
    }

    /**
     * 广告点击统计
     */
    fun reportClick(config: HagoAdConfig.AdLocation) {
        val property = Property()
        property.putString("key1", config.location.toString())
        // A null or empty image URL is sent as an empty string.
        property.putString("key2", if (TextUtils.isEmpty(config.imageUrl)) "" else config.imageUrl)
        // 8为MV广告位
        if (config.location == 8) {
            property.putString("key3", "2")
        }
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7026", "0168", property)
    }

    /**
     * 广告显示统计
     */
    fun reportShow(config: HagoAdConfig.AdLocation) {
        val property = Property()
        property.putString("key1", config.location.toString())
        property.putString("key2", if (TextUtils.isEmpty(config.imageUrl)) "" else config.imageUrl)
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7026", "0167", property)
    }
}
