/*
 * Shows a full-screen, focusable popup in which the user picks a country from a CountryAdapter
 * list. The list starts with whatever CountryHelper already holds, or empty. Touching a letter on
 * the SideBar scrolls to the first entry starting with it. When no countries are cached, a
 * background load refills the adapter on the main thread. A row click goes straight to onSelected;
 * in this class only the cancel view dismisses the popup.
 */
package tv.lorvenor.auth.dialog.countryselect

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.auth.R
import tv.lorvenor.auth.dialog.countryselect.view.SideBar
import tv.lorvenor.auth.util.CountryHelper

class CountrySelectPopup(private var context: Context, onSelected: ((CountryHelper.CountryInfo) -> Unit)?) : PopupWindow() {

    init {
        contentView = View.inflate(context, R.layout.login_country_select, null)
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // Focusable so the popup receives key and touch input; the background is a ColorDrawable
        // of color 0, which is fully transparent.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0))
        setupContent(onSelected)
    }

    private fun setupContent(onSelected: ((CountryHelper.CountryInfo) -> Unit)?) {
        contentView.apply {
            findViewById<TextView>(R.id.cancel).setOnClickListener {
                dismiss()
            }
            // getCountries can return null before anything is loaded, so the list starts empty.
            val adapter = CountryAdapter(CountryHelper.getCountries() ?: ArrayList())
            adapter.onItemClickListener = onSelected
            findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(this@CountrySelectPopup.context)
                this.adapter = adapter
            }
            // A position of -1 means no entry starts with the touched letter, and the list is left
            // where it is.
            findViewById<SideBar>(R.id.sideBar).setOnTouchingLetterChangedListener {
                val position = adapter.findPositionForSection(it)
                if (position != -1) {
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
                }
            }
            // The load runs off the main thread, and its result is delivered on the main thread,
            // where adapter updates happen; if it fails, a toast is shown and the list stays as it
            // was.
            if (!CountryHelper.hasCountries()) {
                CoroutinesTask({ CountryHelper.loadCountries() }).runOn(CoroutinesTask.BACKGROUND).callbackOn(CoroutinesTask.MAIN).onResult({ result ->
                    if (result!!) {
                        adapter.updateItems(CountryHelper.getCountries())
                    } else {
                        ToastUtils.show("Load Fail")
                    }
                }).execute()
            }
        }
    }
}
