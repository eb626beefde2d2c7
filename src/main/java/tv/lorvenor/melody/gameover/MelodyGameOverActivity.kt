/*
 * Hosts the melody game-over screen: the activity only inflates a container layout and places a
 * MelodyGameOverFragment in it, and start() launches it with a plain intent carrying no extras.
 */
package tv.lorvenor.melody.gameover

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.main.R

class MelodyGameOverActivity : LorvenorBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_melody_game_over_layout)

        val fragment = MelodyGameOverFragment()

        // The fragment goes into R.id.fragment_layout under the tag "melodyGameOverFragment", so
        // it can be found again by that tag.
        supportFragmentManager.beginTransaction()
            .add(
                R.id.fragment_layout,
                fragment,
                "melodyGameOverFragment"
            )
            .commit()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // No extras are put on the intent.
            val intent = Intent(activity, MelodyGameOverActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
