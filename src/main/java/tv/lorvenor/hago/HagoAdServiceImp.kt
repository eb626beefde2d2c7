/*
 * Implements IHagoAdService by forwarding each call unchanged to one HagoAdPresenter per instance.
 */
package tv.lorvenor.hago

import android.app.Activity
import android.support.annotation.Keep

import com.tv.lorvenor.hago.api.IHagoAdService
import com.tv.lorvenor.hago.bean.HagoAdConfig

import tv.athena.annotations.TypeMarker

@Keep
@TypeMarker
class HagoAdServiceImp : IHagoAdService {
    private val mHagoAdPresenter by lazy { HagoAdPresenter() }

    /**
     * Reading the lazy property here creates the presenter right away, so its install check,
     * config load and listener registration run once per service instance.
     */
    init {
        mHagoAdPresenter.initialize()
    }

    override fun needShowHagoAd(location: Int): Boolean {
        return mHagoAdPresenter.needShowHagoAd(location)
    }

    override fun isHotMv(mvId: Long): Boolean {
        return mHagoAdPresenter.isHotMv(mvId)
    }

    override fun getShowHagoAdInfo(location: Int): HagoAdConfig.AdLocation? {
        return mHagoAdPresenter.getShowHagoAdInfo(location)
    }

    override fun clickHagoAd(activity: Activity, config: HagoAdConfig.AdLocation) {
        return mHagoAdPresenter.clickHagoAd(activity, config)
    }

    override fun showHagoAd(config: HagoAdConfig.AdLocation) {
        return mHagoAdPresenter.showHagoAd(config)
    }
}
