/*
 * Hosts FollowerFragment and hands it the follower type, gender type and uid that launch packs
 * into the intent as Long extras.
 */
package tv.lorvenor.homeui.follow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.R

class FollowerActivity : LorvenorBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follower)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, FollowerFragment.create(intent.extras))
                    .commitNow()
        }
    }

    companion object {
        fun launch(context: Context, followerType: Long, genderType: Long, uid: Long) {
            val intent = Intent(context, FollowerActivity::class.java)
            // The fragment reads this key back as its uid to pick the list mode and the title.
            intent.putExtra("follower_typ_extra", followerType)
            intent.putExtra("gender_type_extra", genderType)
            intent.putExtra("uid_extra", uid)
            context.startActivity(intent)
        }
    }


}
