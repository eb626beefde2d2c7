/*
 * Shows the singer list screen with a close button that finishes the activity, and loads slide-in
 * and slide-out translate animations during onCreate. On every resume it asks the music player
 * service whether the player bar was closed and hides or shows the bar to match.
 */
package tv.lorvenor.homeui.singerlist

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.musicplayer.PlayerBar

@Route(path = "/Singer/SingerListActivity")
class SingerListActivity : LorvenorBaseActivity() {
    private lateinit var slideInAnimation: TranslateAnimation
    private lateinit var slideOutAnimation: TranslateAnimation

    /**
     * 界面開啓
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_singer_list)
        // 關閉按鈕
        findViewById<ImageView>(R.id.tv_back_list).setOnClickListener {
            finish()
        }

        // Load animations
        loadAnimations()
    }

    /**
     * Loading animations
     */
    private fun loadAnimations() {
        // loadAnimation returns a plain Animation, so this cast throws ClassCastException if the
        // animation resource's root is not a translate element.
        slideInAnimation =
            AnimationUtils.loadAnimation(
                this,
                R.anim.slide_in_from_bottom
            ) as TranslateAnimation
        slideOutAnimation =
            AnimationUtils.loadAnimation(
                this,
                R.anim.slide_out_to_bottom
            ) as TranslateAnimation
    }

    override fun onResume() {
        super.onResume()
        // The `!!` throws if no IMusicPlayerService is registered with the ServiceLocator.
        val playerService = ServiceLocator.get(IMusicPlayerService::class.java)!!
        /**
         * Control PlayerBar visibility
         */
        if (playerService.getIsClosedBar()) {
            findViewById<PlayerBar>(R.id.custom_play_bar_singer_list).visibility = View.GONE
        } else {
            findViewById<PlayerBar>(R.id.custom_play_bar_singer_list).visibility = View.VISIBLE
        }
    }
}
