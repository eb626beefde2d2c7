/*
 * Supplies a RecyclerView with a list of recent accompaniments, shown after an optional header row
 * at position 0 and an optional ad row at position 1, with the ad row present whenever adLocation
 * is non-null. The list sits behind a read-write lock, and every lookup and mutation in this class
 * goes through readLocked or writeLocked. Selection lives in each item's isChecked flag and is
 * summed into the view model's selectedCount, cacheSize and cacheSizeText. Deleting goes from a
 * confirm dialog to a background task, then back on the UI thread to trim the list, notify and
 * post an event. addAll, prependAll, addFirst and clearAll send no adapter notifications, so
 * callers must notify themselves.
 */
package tv.lorvenor.homeui.home.recyclerviewadapter

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.tv.lorvenor.hago.api.IHagoAdService
import com.tv.lorvenor.hago.bean.HagoAdConfig
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.CommonPool
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.binding2.RecentHeaderBinding
import tv.lorvenor.homeui.binding2.LayoutSongItemHomeRecentBinding
import tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel
import tv.lorvenor.main.bean.HomeAccompanimentInfo

class HomeRecentRecyclerViewAdapter(val lorvenorHomeViewModel: LorvenorHomeViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder; their
     * values only need to differ.
     */
    companion object {
        private val headerViewType = 11
        private val songViewType = 12
        private val adViewType = 13
    }

    /**
     * Public and reassigned on a successful delete, so holding an old reference can leave a caller
     * with a stale list.
     */
    var accompanimentList: MutableList<HomeAccompanimentInfo> = mutableListOf()
    /**
     * ReentrantReadWriteLock lets a read lock be taken again while already held, as
     * toggleSelectAll does through allChecked, but a held read lock cannot be upgraded, so
     * writeLocked must never run inside readLocked.
     */
    private val lock = ReentrantReadWriteLock()
    private val writeLock = lock.writeLock()
    private val readLock = lock.readLock()
    var headerVisible = true
        private set
    /**
     * A null value means there is no ad row. It is only reassigned at construction and in
     * setHeaderAndAdVisible.
     */
    var adLocation: HagoAdConfig.AdLocation? = null
        private set

    /**
     * Reads the ad config for slot 1 once. If no IHagoAdService is registered, adLocation stays
     * null and no ad row is laid out.
     */
    init {
        val hagoAdService = ServiceLocator.getService(IHagoAdService::class.java)
        this.adLocation = hagoAdService?.getShowHagoAdInfo(1)
    }

    /**
     * Any view type other than header or ad falls through to a song row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == headerViewType) {
            RecentHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                .let { HeaderViewHolder(it) }
        } else if (viewType == adViewType) {
            LayoutInflater.from(parent.context)?.inflate(R.layout.layout_hago_ad_item, parent, false).let {
                AdViewHolder(it)
            }
        } else {
            LayoutSongItemHomeRecentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                .let { SongItemViewHolder(it) }
        }
    }

    fun isAccompanimentListEmpty() = readLocked { accompanimentList.isEmpty() }

    fun accompanimentCount() = readLocked { accompanimentList.size }

    fun hasAd() = adLocation != null

    /**
     * An empty list yields 0 rows, which hides the header and ad as well. Example: 5 songs with
     * the header shown and an ad set give 5 + 1 + 1 = 7.
     */
    override fun getItemCount() = readLocked {
        this.accompanimentList.takeIf { it.isNotEmpty() }?.run {
            val headerItem = if (headerVisible) 1 else 0
            val adItem = if (adLocation == null) 0 else 1
            this.size + headerItem + adItem
        } ?: 0
    }

    /**
     * The type is chosen by position alone. Position 1 is the ad whenever adLocation is set,
     * whatever headerVisible is.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> if (headerVisible) {
                headerViewType
            } else {
                songViewType
            }
            1 -> if (adLocation != null) {
                adViewType
            } else {
                songViewType
            }
            else -> songViewType
        }
    }

    /**
     * The header binds a placeholder item with empty info and cover 0. A song row at position 2,
     * with the header and ad both present, maps to list index 0.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            val viewModel = HomeRecentSongItem(HomeAccompanimentInfo(), 0, this.lorvenorHomeViewModel)
            holder.layoutHomeRecentHeaderBinding.viewModel = viewModel
            holder.bindStorageInfo()
            holder.layoutHomeRecentHeaderBinding.executePendingBindings()
        } else if (holder is SongItemViewHolder) {
            val headerItem = if (headerVisible) 1 else 0
            val adItem = if (adLocation == null) 0 else 1
            // The song index is the adapter position minus the header and ad rows. Positions
            // outside the list leave the holder with its previous binding.
            position.minus(headerItem + adItem).let {
                if (it in 0..accompanimentCount().dec()) {
                    val info = accompanimentList[it]
                    val viewModel = HomeRecentSongItem(info, R.drawable.default_song_cover,
                        lorvenorHomeViewModel)
                    holder.layoutSongItemHomeRecentBinding.viewModel = viewModel
                    holder.layoutSongItemHomeRecentBinding.executePendingBindings()
                }
            }
        } else if (holder is AdViewHolder) {
            this.adLocation?.let {
                holder.bindConfig(it)
            }
        }
    }

    fun clearAll() {
        invalidateAll() // 置为无效，让load的列表不要显示
        writeLocked { accompanimentList.clear() }
    }

    /**
     * Appends in the given order under the write lock.
     */
    fun addAll(list: List<HomeAccompanimentInfo>) {
        writeLocked { accompanimentList.addAll(list) }
    }

    /**
     * Inserts the whole list at the front, keeping its order.
     */
    fun prependAll(list: List<HomeAccompanimentInfo>) {
        writeLocked { accompanimentList.addAll(0, list) }
    }

    fun addFirst(accompanimentInfo: HomeAccompanimentInfo) = writeLocked {
        accompanimentList.add(0, accompanimentInfo)
    }

    /**
     * Matches an item either by identity or by an equal acpId.
     */
    fun containsAccompaniment(accompanimentInfo: HomeAccompanimentInfo) = readLocked {
        accompanimentList.any { it === accompanimentInfo || it.acpId == accompanimentInfo.acpId }
    }

    /**
     * Returns the first item with that acpId, or null.
     */
    fun findByAcpId(acpId: Long) = readLocked {
        accompanimentList.firstOrNull { it.acpId == acpId }
    }

    /**
     * A null isChecked counts as checked, and an empty list counts as all checked.
     */
    private fun allChecked(): Boolean {
        return readLocked {
            accompanimentList.all { it.isChecked.get() != false }
        }
    }

    /**
     * When every item is checked this clears them all; otherwise it checks them all and totals
     * their sizes. Example: items of 3 MB and 5 MB with only one checked give count 2 and
     * cacheSize 8 MB. Item flags are changed under the read lock only, since the list's structure
     * does not change.
     */
    fun toggleSelectAll() = readLocked {
        val allChecked = allChecked()
        if (allChecked) {
            accompanimentList.forEach {
                it.isChecked.set(false)
            }
            lorvenorHomeViewModel.selectedCount.setValue(0)
            lorvenorHomeViewModel.cacheSize.set(0)
            lorvenorHomeViewModel.cacheSizeText.set(FileUtil.formatFileSize(0))
        } else {
            var size: Long = 0
            var count = 0
            accompanimentList.forEach {
                it.isChecked.set(true)
                size += it.acpFileSize
                count += 1
            }
            lorvenorHomeViewModel.selectedCount.setValue(count)
            lorvenorHomeViewModel.cacheSize.set(size)
            lorvenorHomeViewModel.cacheSizeText.set(FileUtil.formatFileSize(size))
        }
    }

    /**
     * Unchecks every item and resets the three selection counters to zero.
     */
    fun clearSelection() = readLocked {
        accompanimentList.forEach {
            it.isChecked.set(false)
        }

        lorvenorHomeViewModel.selectedCount.setValue(0)
        lorvenorHomeViewModel.cacheSize.set(0)
        lorvenorHomeViewModel.cacheSizeText.set(FileUtil.formatFileSize(0))
    }

    /**
     * Sets each item's edit flag and notifies nothing, so the rows must update through their own
     * bindings.
     */
    fun setEditMode(editMode: Boolean) = readLocked {
        accompanimentList.forEach { it.showHomeEditFragmentBoolean.set(editMode) }
    }

    fun setHeaderAndAdVisible(visible: Boolean) { // header放在list中
        if (visible) {
            val oldCount = this.itemCount
            val hagoAdService = ServiceLocator.getService(IHagoAdService::class.java)
            adLocation = hagoAdService?.getShowHagoAdInfo(1)
            headerVisible = true
            // The rows itemCount gains, the header and the ad, are inserted at 0. Nothing is
            // notified when it stays the same, as for an empty list or a header already shown.
            if (this.itemCount > oldCount) {
                // Example: 4 songs, header hidden and no ad; after the call the ad is found, so 6
                // - 4 = 2 rows are inserted at 0.
                notifyItemRangeInserted(0, this.itemCount - oldCount)
            }
        } else {
            // The number of removed rows comes from whether an ad was set before the call.
            // itemCount already reflects the hidden state, so it is above 0 only when the list has
            // songs.
            val hasAd = adLocation != null
            adLocation = null
            headerVisible = false
            if (this.itemCount > 0) {
                if (hasAd) {
                    notifyItemRangeRemoved(0, 2)
                } else {
                    notifyItemRemoved(0)
                }
            }
        }
    }

    /**
     * Cancel just dismisses. Confirm hands the checked items to ConfirmDeleteClickListener.
     */
    fun showConfirmDelete(activity: Activity) {
        AlertDialog.Builder(activity, R.style.CommonConfirmDialog).apply {
            setMessage(activity.resources.getString(R.string.download_delete_dialog))
            setNegativeButton(activity.resources.getString(R.string.download_delete_dialog_cancel), DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            })
            setPositiveButton(activity.resources.getString(R.string.download_delete_dialog_confirm), ConfirmDeleteClickListener())
        }.show()
    }

    private inner class ConfirmDeleteClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, p1: Int) {
            // The checked items are copied under the read lock, and only items whose isChecked is
            // exactly true are taken. When none are checked, no deletion task is started.
            val checkedList = readLocked {
                accompanimentList.filter { it.isChecked.get() == true }
            }
            if (checkedList.isNotEmpty()) {
                TaskExecutor.runTask {
                    val deleteDownload = ServiceLocator.getService(ISongDownloadService::class.java)
                    deleteDownload?.deleteDownload(checkedList)
                }.onSuccess {
                    writeLocked {
                        // Keeps only items whose flag is exactly false, so items with a null flag
                        // are dropped as well.
                        val list = accompanimentList.filter { it.isChecked.get() == false }
                        accompanimentList = list.toMutableList()
                        // The deleted items are also reset, so observers holding them see no
                        // selection and no edit state.
                        checkedList.forEach {
                            it.isChecked.set(false)
                            it.showHomeEditFragmentBoolean.set(false)
                        }
                    }
                    notifyDataSetChanged()
                    lorvenorHomeViewModel.selectedCount.setValue(0)
                    lorvenorHomeViewModel.cacheSize.set(0)
                    lorvenorHomeViewModel.cacheSizeText.set(FileUtil.formatFileSize(0))
                    EventBus.post(ISongDownloadService.AccompanimentDownloadDeleteEvent(checkedList))
                    // Once the last item is deleted, edit mode is switched off and the empty state
                    // is shown.
                    if (accompanimentList.isEmpty()) {
                        lorvenorHomeViewModel.recentEditMode.setValue(false)
                        lorvenorHomeViewModel.recentEmptyVisible.set(true)
                    }
                    val string = RuntimeInfo.sAppContext.resources.getString(R.string.download_delete_success_toast)
                    ToastUtils.show(string)
                    dialog.dismiss()
                }.onError {
                    ToastUtils.show("delete song item failed")
                    KLog.error("HomeRecentRecyclerViewAdapter", "delete song item failed, reason: %s", it, it?.message)
                    dialog.dismiss()
                }.runOn(CommonPool)
                    .errorOn(UI)
                    .successOn(UI)
                    .execute()
            }
        }
    }

    /**
     * Adapter positions are used directly as list indices and checked against both itemCount and
     * the list size. Example: range 0..2 over 5 songs gives "id0,id1,id2". An inverted or
     * out-of-range request returns an empty string.
     */
    fun idsInRange(firstVisibleItemIndex: Int, lastVisibleItemIndex: Int): String {
        val sb = StringBuilder("")
        readLocked {
            if (lastVisibleItemIndex < firstVisibleItemIndex || (firstVisibleItemIndex !in 0..(itemCount.dec())) || (lastVisibleItemIndex !in 0..(itemCount.dec()))) {
                return@readLocked
            }
            firstVisibleItemIndex.rangeTo(lastVisibleItemIndex).forEach {
                if (it in 0..accompanimentCount().dec()) {
                    sb.append(accompanimentList[it].acpId)
                    if (it != lastVisibleItemIndex) {
                        sb.append(",")
                    }
                }
            }
        }
        return sb.toString()
    }

    fun showAdInRange(firstVisibleItemIndex: Int, lastVisibleItemIndex: Int) {
        // Reports the ad only when row 1 is visible, an ad is set and the list holds at least 2
        // items, so showHagoAd is called at most once per call.
        if (firstVisibleItemIndex <= 1 && lastVisibleItemIndex >= 1 && adLocation != null) {
            firstVisibleItemIndex.rangeTo(lastVisibleItemIndex).forEach {
                if (it in 0..accompanimentCount().dec()) {
                    if (it == 1 && adLocation != null) {
                        val hagoAdService = ServiceLocator.getService(IHagoAdService::class.java)
                        hagoAdService?.showHagoAd(adLocation!!)
                    }
                }
            }
        }
    }

    /**
     * Marks each item invalid so that other holders of these items can tell they are stale. Only
     * item fields change, which is why the read lock is enough.
     */
    fun invalidateAll() = readLocked {
        accompanimentList.forEach { it.isValid = false }
    }

    /**
     * Unlocking in finally releases the lock even when the block throws, so a failing block cannot
     * leave the lock held.
     */
    private fun <T> readLocked(block: () -> T): T = readLock.lock().run {
        try {
            block.invoke()
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Exclusive: waits for all readers to finish and blocks new ones until the block returns.
     */
    private fun <T> writeLocked(block: () -> T): T = writeLock.lock().run {
        try {
            block.invoke()
        } finally {
            writeLock.unlock()
        }
    }

    class SongItemViewHolder(val layoutSongItemHomeRecentBinding: LayoutSongItemHomeRecentBinding) :
        RecyclerView.ViewHolder(layoutSongItemHomeRecentBinding.root)

    class HeaderViewHolder(val layoutHomeRecentHeaderBinding: RecentHeaderBinding) : RecyclerView.ViewHolder(layoutHomeRecentHeaderBinding.root) {
        /**
         * Recomputes the available and total storage on every bind and formats both into the
         * recently_list_memory string.
         */
        fun bindStorageInfo() {
            val format = RuntimeInfo.sAppContext.resources.getString(R.string.recently_list_memory)
            String.format(format, FileUtil.getAvailableStorageSize(),
                FileUtil.getTotalStorageSize()).let {
                this.layoutHomeRecentHeaderBinding.storageInfoText.text = it
            }
        }
    }
}
