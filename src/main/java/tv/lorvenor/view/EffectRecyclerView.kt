/*
 * A horizontal list of effect entries with one selected entry, built on RecyclerView with a
 * vertical-free LinearLayoutManager and an inner adapter over effectList. setData replaces the
 * list and, when effect editing is enabled, puts a "Settings" entry first; selectEffectItem moves
 * the selection and redraws only the old and new rows through a payload bind that changes the
 * selected state without reloading the icon. A tap on "Settings" opens a management fragment; a
 * tap on the entry that is already selected opens an edit fragment when editing is enabled; every
 * tap on any other entry goes to the click listener. Fragments open only while attachedFragment is
 * set, and detaching clears it.
 */
package tv.lorvenor.view

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.main.R
import tv.lorvenor.main.ScoreOverlay
import tv.lorvenor.main.bean.EffectItem
import tv.lorvenor.tuning.ui.EditEffectFragment
import tv.lorvenor.tuning.ui.ManageEffectFragment

class EffectRecyclerView(context: Context, set: AttributeSet) : RecyclerView(context, set) {

    interface ItemClickListener {
        fun onItemClick(item: EffectItem)
    }

    companion object {

    }

    // each item's data is an [EffectItem]
    private val effectList = mutableListOf<EffectItem>()

    /**
     * Host for the management and edit fragments; while it is null, taps on "Settings" or on the
     * selected entry open nothing.
     */
    var attachedFragment: Fragment? = null

    var mItemClickListener: ItemClickListener? = null

    /**
     * Compared by identity (===) when binding and in selectEffectItem, but by equals in the click
     * handler.
     */
    var mSelectedEffectItem: EffectItem? = null

    private val effectAdapter = object : RecyclerView.Adapter<EffectViewHolder>() {
        override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
            val item = effectList[position]
            // Full bind sets the name, the selection state and the icon.
            holder.bind(item, mSelectedEffectItem === item)
        }

        override fun onBindViewHolder(
            holder: EffectViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // The only payload comes from refreshItem, so a non-empty payload means just the
            // selection changed and the icon is not loaded again.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                holder.setSelected(mSelectedEffectItem === effectList[position])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
            val itemView = LayoutInflater
                .from(context)
                .inflate(R.layout.tunning_effect_item, parent, false)
            val holder = EffectViewHolder(itemView)
            holder.itemView.setOnClickListener {
                val pos = holder.adapterPosition
                // The position is NO_POSITION while the holder is being removed or the adapter is
                // updating, and indexing effectList with it would fail.
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                val effectItem = effectList[pos]
                if ("Settings" == effectItem.key) {
                    showManageFragment()
                } else {
                    // The edit page opens only on a tap on the entry that is already selected, so
                    // the first tap selects and a second tap edits.
                    if (mSelectedEffectItem == effectItem && ScoreOverlay.isEnableEffectEdit()) {
                        showEditFragment(effectItem)
                    }
                    // Runs both for a first tap and for a tap on the selected entry, after any
                    // edit page is shown.
                    mItemClickListener?.onItemClick(effectItem)
                }
            }
            return holder
        }

        override fun getItemCount(): Int = effectList.size
    }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = effectAdapter
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachedFragment = null
    }

    /**
     * The selection is kept even if the new list lacks it; refreshItem then finds no row for it
     * and skips it.
     */
    fun setData(effectList: List<EffectItem>) {
        this.effectList.clear()
        if (ScoreOverlay.isEnableEffectEdit()) {
            // leading entry that opens the effect management page
            this.effectList.add(
                EffectItem(
                    name = "Settings",
                    key = "Settings",
                    icon = "http://files.example/common/uploadFile/1070172246468694215723650.png"
                )
            )
        }
        this.effectList.addAll(effectList)
        effectAdapter.notifyDataSetChanged()
    }

    fun selectEffectItem(item: EffectItem?) {
        // Same reference means no row changes, so nothing is redrawn.
        if (mSelectedEffectItem === item) {
            return
        }
        val lastSelected = mSelectedEffectItem
        mSelectedEffectItem = item

        // Old row first, then new; refreshItem skips null or absent items, so clearing with null
        // redraws only the old row.
        refreshItem(lastSelected)
        refreshItem(item)
    }

    private fun showManageFragment() {
        attachedFragment?.run {
            ManageEffectFragment().showInFragment(this, "ManageEffectFragment")
        }
    }

    private fun showEditFragment(effectItem: EffectItem) {
        attachedFragment?.let { fragment ->
            val editer = EditEffectFragment()
            editer.arguments = Bundle()
            // The edit page receives the effect under the "arg_effect" key.
            editer.arguments!!.putParcelable("arg_effect", effectItem)
            editer.showInFragment(fragment, "EditEffectFragment")
        }
    }

    private fun refreshItem(item: EffectItem?) {
        item ?: return
        // indexOf uses equals, so the first equal entry is redrawn.
        val pos = effectList.indexOf(item)
        if (pos < 0) {
            return
        }
        effectAdapter.notifyItemChanged(pos, 0)
    }

    private class EffectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val icon: ImageView = itemView.findViewById(R.id.ivEffectIcon)
        private val name: TextView = itemView.findViewById(R.id.tvEffectName)
        private val mIconContainer: FrameLayout =
            itemView.findViewById(R.id.effectSelectedContainer)

        init {
            // Checked once per holder at creation, so holders made before editing is enabled keep
            // no editable foreground.
            if (ScoreOverlay.isEnableEffectEdit()) {
                mIconContainer.foreground = mIconContainer.context.resources.getDrawable(R.drawable.selector_effect_item_editable_icon)
            }
        }

        fun bind(item: EffectItem, selected: Boolean) {
            name.text = item.name
            setSelected(selected)
            ServiceLocator.getService(IImageService::class.java)?.loadUrl(item.icon, icon)
        }

        fun setSelected(selected: Boolean) {
            // Selected state drives the selector drawables on the container, such as the editable
            // foreground.
            mIconContainer.isSelected = selected
        }
    }
}
