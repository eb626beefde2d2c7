/*
 * Feeds a RecyclerView with a flat list of country entries in which section header entries sit
 * between data rows, and each entry picks its own layout. getItemViewType returns a layout
 * resource id, which createCountryViewHolder inflates directly. Binding then fills either a header
 * title or a data row with name, dialing code, divider and click handler. findPositionForSection
 * maps a letter to the first matching entry, and updateItems replaces the whole list.
 */
package tv.lorvenor.auth.dialog.countryselect

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.lorvenor.auth.R
import tv.lorvenor.auth.util.CountryHelper

class CountryAdapter(private var items: List<CountryHelper.CountryInfo>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read when a row is clicked, not when it is bound, so assigning it after binding still takes
     * effect; while null, row clicks do nothing.
     */
    var onItemClickListener: ((CountryHelper.CountryInfo) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            createCountryViewHolder(parent, viewType)

    // viewType is the layout resource id returned by getItemViewType
    fun createCountryViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return CountryViewHolder(view)
    }

    override fun getItemCount() = items.size

    /**
     * Using layout ids as view types keeps header and data rows from ever reusing each other's
     * recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].isIndex) R.layout.login_item_selectcounty_title else R.layout.login_item_selectcountry_data
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            bindCountryViewHolder(holder as CountryViewHolder, position)

    fun bindCountryViewHolder(holder: CountryViewHolder, position: Int) {
        holder.itemView.apply {
            val info = items[position]
            if (!info.isIndex) {
                findViewById<TextView>(R.id.tv_country).text = info.englishName
                // For example, a numberCode of 44 is shown as "+44".
                findViewById<TextView>(R.id.tv_regioncode).text = "+" + info.numberCode
                // Only the final row hides its divider; the else branch is needed because a
                // recycled view may carry a divider hidden at an earlier position.
                if (position == items.size - 1) {
                    findViewById<View>(R.id.divider).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.divider).visibility = View.VISIBLE
                }
                setOnClickListener {
                    onItemClickListener?.invoke(info)
                }
            } else {
                findViewById<TextView>(R.id.title).text = info.englishName
            }
        }
    }

    class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Linear scan that compares the upper-cased first character of each englishName, headers
     * included, with section; for "B" over "austria", "Belgium" it returns 1, and it returns -1
     * when nothing matches.
     */
    fun findPositionForSection(section: String): Int {
        for (i in 0 until items.size) {
            val sortStr = items[i].englishName.uppercase().substring(0, 1)
            if (TextUtils.equals(sortStr, section)) {
                return i
            }
        }
        return -1
    }

    /**
     * notifyDataSetChanged rebinds every row, with no item-level diffing.
     */
    fun updateItems(item: List<CountryHelper.CountryInfo>) {
        items = item
        notifyDataSetChanged()
    }
}
