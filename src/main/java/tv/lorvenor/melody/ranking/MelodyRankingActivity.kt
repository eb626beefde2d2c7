/*
 * Shows daily and weekly rankings as two MelodyRankingFragment pages in a ViewPager, each told its
 * ranking type through arguments. Every page change is copied into the view model's tabPosition,
 * triggers a refresh and reports the tab to HiidoSDK. The back, rules and avatar buttons close the
 * screen, open the rules dialog, or open the user's own material dialog; the rules dialog also
 * appears once through showGuideOnce.
 */
package tv.lorvenor.melody.ranking

import android.app.Activity
import android.content.Intent
import android.databinding.DataBindingUtil
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property

import de.hdodenhof.circleimageview.CircleImageView

import tv.athena.auth.api.AccountManager
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.main.R
import tv.lorvenor.main.databinding.MelodyRankingBinding
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.melody.ranking.viewmodel.MelodyRankingViewModel
import tv.lorvenor.melody.ui.MelodyPersonalMaterialDialog
import tv.lorvenor.melody.ui.RankRuleDialog

@Route(path = "/MelodyRoom/Rank")
class MelodyRankingActivity : LorvenorBaseActivity() {
    lateinit var binding: MelodyRankingBinding
    lateinit var viewModel: MelodyRankingViewModel

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MelodyRankingActivity::class.java))
        }
    }

    /**
     * Order matters: initBinding sets binding and viewModel, which later steps read, and the
     * adapter must exist before setupInitialTab moves the pager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBinding()
        setupViewPager()
        bindListeners()
        setupInitialTab()
        showGuideIfNeed()
    }

    /**
     * Page index read from the "index" extra; only 1 selects weekly, any other value falls back to
     * page 0.
     */
    private var selectedTab = 0

    private fun showGuideIfNeed() {
        viewModel.showGuideOnce {
            RankRuleDialog(0, this).show()
        }
    }

    /**
     * Example: an intent with index 1 selects the weekly page and reports "2"; index 5 or no extra
     * gives page 0 and reports "1".
     */
    private fun setupInitialTab() {
        selectedTab = intent.getIntExtra("index", 0)
        viewModel.tabPosition.value = selectedTab
        if(selectedTab == 1) {
            findViewById<ViewPager>(R.id.ranking_viewpager).setCurrentItem(1, true)
            reportTab("2")
        }else {
            findViewById<ViewPager>(R.id.ranking_viewpager).setCurrentItem(0, true)
            reportTab("1")
        }


    }

    /**
     * Reports a tab view with the tab number under key1, tagged with the current user id.
     */
    private fun reportTab(item: String) {
        val property = Property()
        property.putString("key1", item)
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7020", "0134", property)
    }

    private fun bindListeners() {
        findViewById<ImageView>(R.id.ranking_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ranking_about).setOnClickListener {
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7020", "0135")
            RankRuleDialog(0, this).show()
        }
        // Builds a UserInfo from the logged-in account, passing the head URL for both avatar
        // fields.
        findViewById<CircleImageView>(R.id.ranking_user_avatar).setOnClickListener {
            val account = AccountManager.getAccount()
            val userInfo = UserInfo(
                AccountManager.getUserId(),
                account.name,
                account.headUrl.toString(),
                account.headUrl.toString(), 0, "", "", 0
            )
            MelodyPersonalMaterialDialog.show(supportFragmentManager, userInfo, 3, false)
        }
        // Tab labels only move the pager; the page listener below updates state and reporting.
        findViewById<TextView>(R.id.ranking_daily).setOnClickListener { findViewById<ViewPager>(R.id.ranking_viewpager).setCurrentItem(0, true) }
        findViewById<TextView>(R.id.ranking_weekly).setOnClickListener { findViewById<ViewPager>(R.id.ranking_viewpager).setCurrentItem(1, true) }

        // Each page selection updates tabPosition, refreshes the ranking data and reports the tab,
        // so swipes and tab taps take the same path.
        findViewById<ViewPager>(R.id.ranking_viewpager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                viewModel.tabPosition.value = position
                viewModel.refreshRankInfo()
                reportTab(if (position == 0) "1" else "2")
            }
        })
    }

    /**
     * Type key 1 goes to page 0 and 2 to page 1; the order of fragmentList sets the page order.
     */
    private fun setupViewPager() {
        val fragment1 = MelodyRankingFragment()
        val bundle1 = Bundle()
        bundle1.putInt("RANKING_TYPE_KEY", 1)
        fragment1.arguments = bundle1
        val fragment2 = MelodyRankingFragment()
        val bundle2 = Bundle()
        bundle2.putInt("RANKING_TYPE_KEY", 2)
        fragment2.arguments = bundle2

        val fragmentList = listOf(fragment1, fragment2)
        findViewById<ViewPager>(R.id.ranking_viewpager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragmentList[position]

            override fun getCount() = fragmentList.size
        }
    }


    /**
     * Inflates the layout with data binding and gets a view model scoped to this activity; the
     * lifecycle owner lets bound expressions follow live data.
     */
    private fun initBinding() {
        binding = DataBindingUtil.setContentView(
            this@MelodyRankingActivity,
            R.layout.activity_melody_ranking
        )
        viewModel = ViewModelProviders.of(this@MelodyRankingActivity).get(MelodyRankingViewModel::class.java)
        binding.setViewModel(viewModel)
        binding.setLifecycleOwner(this)
    }

}
