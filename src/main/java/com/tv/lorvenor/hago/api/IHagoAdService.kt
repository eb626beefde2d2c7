package com.tv.lorvenor.hago.api

import android.app.Activity
import com.tv.lorvenor.hago.bean.HagoAdConfig

/**
 * The ad slots: which slot is to be shown and with what, and the report of its display and click.
 */
interface IHagoAdService {

    fun needShowHagoAd(location: Int): Boolean

    fun isHotMv(mvId: Long): Boolean

    fun getShowHagoAdInfo(location: Int): HagoAdConfig.AdLocation?

    fun clickHagoAd(activity: Activity, config: HagoAdConfig.AdLocation)

    fun showHagoAd(config: HagoAdConfig.AdLocation)
}
