/*
 * Data for one selectable country code; icon builds an image URL from a configured base plus id.
 */
package tv.lorvenor.auth.viewmodels

import android.support.annotation.Keep
import tv.athena.config.manager.AppConfig

@Keep
data class AreaCodeData(var id: String,
                        var code: String,
                        var displayName: String,
                        var minLen: Int = -1) {

    val icon: String
        get() = AppConfig.getString("base_country_url","http://cdn.example/common/country/")+ id + ".png"

    /**
     * Falls back to 7 when minLen is zero or negative, so the default -1 gives 7.
     */
    val minLength: Int
    get() = if (minLen <= 0) 7 else minLen
}
