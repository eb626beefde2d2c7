/*
 * Shows a screen whose only action is a back row that calls finish. That finish plays the same
 * slide animations as the settings screen.
 */
package tv.lorvenor.homeui.setting

import android.os.Bundle
import android.widget.LinearLayout
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.R

class UploadActivity : LorvenorBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload)
        initViews()
    }


    private fun initViews() {
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            //返回
            finish()
        }
    }

    /**
     * Applies the slide animations after every finish, not only after the back row.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_right_out)
    }

}
