/*
 * RecyclerView adapter over one mixed list of String category headers, MvInfo.Singer entries and
 * MvInfo entries, each shown through its own data-binding layout. getItemViewType maps an item's
 * runtime type to a view type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder wraps the item in an MvSelectionAction. A read-write lock guards the item
 * count, clearing, replacing, invalidating and the joining of visible MV ids.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.databinding.SongSelectionSearchCategoryItemBinding
import tv.lorvenor.main.databinding.SongSelectionSearchMvItemBinding
import tv.lorvenor.main.databinding.SongSelectionSearchSingerItemBinding

/**
 * 歌名和歌手的adapter。
 */
class SongSelectionAdapter(private val selectedId: Long = -1,
                           private val viewModel: SongSelectionViewModel? = null,
                           private val mode: Int = 1
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  companion object {
    /**
     * Distinct view-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private var categoryViewType = 141; private var singerViewType = 142; private var mvViewType = 143
  }

  /**
   * Mixed list of String, MvInfo.Singer and MvInfo items, which the action classes read and append
   * to directly.
   */
  val items: MutableList<Any> = ArrayList()
  private val lock = ReentrantReadWriteLock()
  private val writeLock = lock.writeLock()
  private val readLock = lock.readLock()

  /**
   * An unknown view type falls back to a category holder, matching getItemViewType's default.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      categoryViewType -> CategoryViewHolder(SongSelectionSearchCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
      singerViewType -> SingerViewHolder(SongSelectionSearchSingerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
      mvViewType -> MvViewHolder(SongSelectionSearchMvItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
      else -> CategoryViewHolder(SongSelectionSearchCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
  }

  override fun getItemCount(): Int = runWithReadLock { items.size }

  override fun getItemViewType(position: Int): Int {
    val item = items[position]
    // Checks run in order, so a Singer item gets singerViewType before the MvInfo test is reached,
    // and any other type is treated as a category.
    return when {
      item is String -> categoryViewType
      item is MvInfo.Singer -> singerViewType
      item is MvInfo -> mvViewType
      else -> categoryViewType
    }
  }

  /**
   * If the item's type does not match the holder, each branch falls back to an empty title, a
   * blank Singer or a blank MvInfo.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is CategoryViewHolder) {
      val title = items[position] as? String ?: ""
      holder.binding.setItem(MvSelectionAction(title))
      holder.binding.executePendingBindings()
    } else if (holder is SingerViewHolder) {
      val singer= items[position] as? MvInfo.Singer ?: MvInfo.Singer()
      holder.binding.setItem(MvSelectionAction(null, singer, null, viewModel))
      holder.binding.executePendingBindings()
    } else if (holder is MvViewHolder) {
      val mv = items[position] as? MvInfo ?: MvInfo()
      holder.binding.setItem(MvSelectionAction(null, null, mv, viewModel, R.drawable.mv_default_cover, mode))
      holder.binding.executePendingBindings()
    }
  }

  /**
   * Releases the lock in finally, so it is freed even if the action throws.
   */
  private fun <T> runWithReadLock(action: () -> T): T {
    readLock.lock()
    try {
      return action()
    } finally {
      readLock.unlock()
    }
  }

  private fun <T> runWithWriteLock(action: () -> T): T {
    writeLock.lock()
    try {
      return action()
    } finally {
      writeLock.unlock()
    }
  }

  /**
   * Outgoing MvInfo items are first marked invalid under the read lock, and only then is the write
   * lock taken to change the list, so the two locks are never nested.
   */
  fun clearItems() { invalidateMvItems(); runWithWriteLock { items.clear() } }
  fun replaceAll(list: List<Any>) { invalidateMvItems(); runWithWriteLock { items.clear(); items.addAll(list) } }

  fun invalidateMvItems() {
    runWithReadLock {
      items.forEach {
        if (it is MvInfo) {
          it.isValid = false
        }
      }
    }
  }

  /**
   * Joins the mvIds of MvInfo items between the two indexes inclusive, skipping other types; for
   * example, items ["A", mv 5, mv 9] with 0..2 give "5,9". A reversed range, a negative index or
   * an index past the end gives an empty string.
   */
  fun joinMvIds(firstVisibleItemIndex: Int, lastVisibleItemIndex: Int): String {
    val builder = StringBuilder("")
    runWithReadLock {
      // itemCount takes the read lock again, which works because ReentrantReadWriteLock's read
      // lock is reentrant. On an empty list maxIndex is -1, so the check fails.
      itemCount.minus(1).let { maxIndex ->
        if (lastVisibleItemIndex >= firstVisibleItemIndex
            && firstVisibleItemIndex >= 0 && maxIndex >= firstVisibleItemIndex
            && lastVisibleItemIndex >= 0 && maxIndex >= lastVisibleItemIndex) {
          for (index in firstVisibleItemIndex..lastVisibleItemIndex) {
            val item = items[index]
            if (item is MvInfo) {
              if (builder.isNotEmpty()) { //不是第一个的时候要先加个逗号
                builder.append(",")
              }
              builder.append(item.mvId)
            }
          }
        }
      }
    }
    return builder.toString()
  }

  class CategoryViewHolder(val binding: SongSelectionSearchCategoryItemBinding):
      RecyclerView.ViewHolder(binding.root)

  class SingerViewHolder(val binding: SongSelectionSearchSingerItemBinding):
      RecyclerView.ViewHolder(binding.root)

  class MvViewHolder(val binding: SongSelectionSearchMvItemBinding):
      RecyclerView.ViewHolder(binding.root)

}
