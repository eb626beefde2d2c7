/*
 * Shows singers in a RecyclerView that can be filtered by gender and language radio groups, with a
 * letter side bar for jumping through the list. SingerListViewModel holds the data and publishes a
 * view state; codes 1, 5 and 6 switch the screen between loading, content and error views, and
 * state 5 rebinds the letters and singers. Scrolling updates the side bar's current letter, and
 * touching a side bar letter scrolls the list to that letter's first row. The "SINGER_FROM"
 * argument decides when the page-view event is reported.
 */
package tv.lorvenor.homeui.singerlist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.fragment_singer_list.*
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.singer.viewmodel.Singer
import tv.lorvenor.widget.quicksidebar.listener.SideBarListener

class SingerListFragment : LorvenorBaseFragment() {
    private lateinit var mViewModel: SingerListViewModel

    private val adapter = SingerListAdapter()

    /**
     * Holds 2 by default, or 7 when the fragment is built through newInstance.
     */
    private var singerFrom = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Falls back to 2 when there are no arguments or the key is absent.
        singerFrom = arguments?.getInt("SINGER_FROM", 2) ?: 2

        return inflater.inflate(R.layout.fragment_singer_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        setupViews()

        // Only source 2 reports here, once per view creation; source 7 reports in
        // setUserVisibleHint each time the page becomes visible.
        if(singerFrom == 2)
            HiidoReporter.reportEvent("7013", "0056", mapOf("key1" to singerFrom.toString()))
    }

    private fun observeViewModel() {
        // Scoped to this fragment, so the same view model, with its data and selections, is
        // returned across view re-creation.
        mViewModel = ViewModelProviders.of(this).get(SingerListViewModel::class.java)

        // The fragment itself is the lifecycle owner, so the observer outlives the view and is
        // removed in onDestroyView.
        mViewModel.viewState.observe(this, Observer {
            it ?: return@Observer

            // 1: loading, 5: loaded, 6: failed
            when (it.state) {
                1 -> {
                    showLoadingState()
                }
                5 -> {
                    showContentState()
                    bindData()
                }
                6 -> {
                    // A failed reload that leaves earlier data keeps the list on screen and only
                    // shows a toast; with no data at all, the full error view is shown.
                    if (!mViewModel.hasData()) {
                        showErrorState()
                    }else{
                        ToastUtils.show(R.string.artist_load_data_failed)
                    }
                }
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // The hint can arrive before onCreateView, so singerFrom is read from the arguments
        // here as well.
        singerFrom = arguments?.getInt("SINGER_FROM", 2) ?: 2
        // For example, newInstance gives 7, so every switch to this page reports the event, while
        // a fragment with no arguments gets 2 and reports nothing here.
        if(isVisibleToUser && singerFrom == 7)
            HiidoReporter.reportEvent("7013", "0056", mapOf("key1" to singerFrom.toString()))
    }

    private fun setupViews() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycleView.layoutManager = layoutManager
        recycleView.adapter = adapter
        adapter.onItemClickListener = object : SingerListAdapter.OnSingerClickListener {
            override fun onSingerClick(singer: Singer) {
                ARouter.getInstance()
                    .build("/Singer/SingerSongsActivity")
                    .withString("name", singer.name)
                    .withLong("id", singer.singerId)
                    .withInt("from", 1)
                    .withString("search", "")
                    .navigation(
                        activity
                    )
            }
        }
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstPos = layoutManager.findFirstVisibleItemPosition()
                // A negative position, such as -1 for an empty list, has no letter to show.
                if (firstPos < 0) return
                // A null letter leaves the side bar's current letter unchanged.
                val firstLetter = mViewModel.getLetterAt(firstPos)
                firstLetter?.run {
                    quickSideBarView.setCurLetter(this)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }
        })
        quickSideBarView.setOnQuickSideBarTouchListener(object : SideBarListener {
            override fun onTouchChanged(bool: Boolean) {
                // A false value ends the touch, so the tip bubble is hidden.
                if (!bool) {
                    quickSideBarTipsView.visibility = View.GONE
                }
            }

            override fun onTipChanged(tip: String?, pos: Int, touchY: Float) {
                tip?.run {
                    quickSideBarTipsView.draw(this, pos, touchY)
                    val index = mViewModel.getPositionOfLetter(this)
                    // A negative index means the view model has no row for this letter, so the
                    // list does not move.
                    if (index < 0) return@run
                    // An offset of 0 puts the letter's first row at the top of the list.
                    layoutManager.scrollToPositionWithOffset(index, 0)
                }
            }

        })
        // Button ids come from each item's componentId, so the checkedId that the listeners below
        // receive is the componentId passed to selectGender or selectLanguage.
        for (item in mViewModel.genderCategories) {
            addCategoryButton(item, categoryGender)
        }

        for (item in mViewModel.languageCategories) {
            addCategoryButton(item, categoryLanguage)
        }

        categoryGender.setOnCheckedChangeListener { _, checkedId ->
            KLog.d("CategoryGender", "CheckId:$checkedId")
            mViewModel.selectGender(checkedId)
        }
        categoryLanguage.setOnCheckedChangeListener { _, checkedId ->
            KLog.d("CategoryLanguage", "CheckId:$checkedId")
            mViewModel.selectLanguage(checkedId)
        }
        // The listeners are attached before these calls, so checking the "all" buttons runs
        // selectGender and selectLanguage to set the first selection.
        categoryGender.check(R.id.radio_type_all)
        categoryLanguage.check(R.id.radio_language_all)

        // The retry button is visible only in the error state.
        loading_error_button.setOnClickListener {
            mViewModel.reloadData()
        }
    }

    /**
     * The three show methods toggle the same six views, so exactly one of the progress bar, the
     * list with its side bar, or the error group is visible.
     */
    private fun showLoadingState() {
        loading_progress_bar.visibility = View.VISIBLE
        quickSideBarView.visibility = View.GONE
        recycleView.visibility = View.GONE
        loading_error_icon.visibility = View.GONE
        loading_error_text.visibility = View.GONE
        loading_error_button.visibility = View.GONE
    }

    private fun showContentState() {
        loading_progress_bar.visibility = View.GONE
        quickSideBarView.visibility = View.VISIBLE
        recycleView.visibility = View.VISIBLE
        loading_error_icon.visibility = View.GONE
        loading_error_text.visibility = View.GONE
        loading_error_button.visibility = View.GONE
    }

    private fun showErrorState() {
        loading_progress_bar.visibility = View.GONE
        quickSideBarView.visibility = View.GONE
        recycleView.visibility = View.GONE
        loading_error_icon.visibility = View.VISIBLE
        loading_error_text.visibility = View.VISIBLE
        loading_error_button.visibility = View.VISIBLE
    }

    private fun addCategoryButton(item: SingerListViewModel.CategoryItem, categoryGroup: RadioGroup) {
        val button = layoutInflater.inflate(
            R.layout.layout_singer_category_radiobutton,
            categoryGroup, false
        ) as RadioButton
        button.setText(item.textStrId)
        button.id = item.componentId
        categoryGroup.addView(button)
    }

    private fun bindData() {
        quickSideBarView.setLetters(mViewModel.getLetters())
        // Null entries are dropped before the adapter receives the list.
        adapter.setData(mViewModel.getSingers().filterNotNull())
    }

    override fun onDestroyView() {
        // The fragment outlives its view, so without this a new view would add a second observer
        // and handle every state twice.
        mViewModel.viewState.removeObservers(this)
        super.onDestroyView()
    }

    companion object {
        /**
         * Marks the fragment as source 7, which moves the page-view report to the visibility
         * callback.
         */
        fun newInstance() : SingerListFragment {
            return  SingerListFragment().apply {
                arguments = Bundle().apply {
                    putInt("SINGER_FROM", 7)
                }
            }
        }
    }
}
