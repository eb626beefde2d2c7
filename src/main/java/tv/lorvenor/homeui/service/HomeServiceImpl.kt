/*
 * Implements the home module's public service by starting the home or my-song activity from the
 * caller's activity. Each call builds an explicit intent and starts it directly; init does
 * nothing.
 */
package tv.lorvenor.homeui.service

import android.app.Activity
import android.content.Intent
import tv.athena.annotations.TypeMarker
import tv.athena.core.service.IService
import tv.lorvenor.homeui.api.ILorvenorHomService
import tv.lorvenor.homeui.home.LorvenorHomeActivity
import tv.lorvenor.homeui.mysong.MySongActivity

/**
 * 首页开放接口实现类
 */
@TypeMarker
class HomeServiceImpl : IService, ILorvenorHomService {

    override fun startSingleHomeActivity(activityFrom: Activity) {
        val destiNation = Intent(activityFrom, LorvenorHomeActivity::class.java)
        activityFrom.startActivity(destiNation)
    }

    override fun startMySongActivity(activityFrom: Activity, shareSongsId: Int, from: Int) {
        val destiNation = Intent(activityFrom, MySongActivity::class.java)
        // Both ids travel as int extras keyed share_songs_id and from, so the receiving screen
        // must read those same keys.
        destiNation.putExtra("share_songs_id", shareSongsId)
        destiNation.putExtra("from", from)
        activityFrom.startActivity(destiNation)
    }

    override fun init() {

    }
}
