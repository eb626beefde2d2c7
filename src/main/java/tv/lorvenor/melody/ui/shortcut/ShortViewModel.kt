/*
 * Builds the quick-reply list once, when the view model is created, from the config entry
 * "melody_shortcut_list". If that entry is null or empty, four built-in replies with ids "1" to
 * "4" from string resources are used, so shortCuts is never empty after init.
 */
package tv.lorvenor.melody.ui.shortcut

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.google.gson.reflect.TypeToken
import tv.athena.util.CollectionUtils
import tv.lorvenor.basesdk.kpi.config.ConfigReader
import tv.lorvenor.main.R

class ShortViewModel(context: Application) : AndroidViewModel(context) {

    val shortCuts = ArrayList<ShortCutData>()

    override fun onCleared() {
        super.onCleared()
    }

    fun clear() {

    }

    init {
        val shortCutsNonNull = mutableListOf<ShortCutData>().apply {
            // A null result becomes an empty list through the elvis, so it also takes the default
            // branch.
            val tmpShortCuts = ConfigReader.getList("melody_shortcut_list",
                    ShortCutListToken(), arrayListOf<ShortCutData>()) ?: arrayListOf<ShortCutData>()
            if (CollectionUtils.isEmpty(tmpShortCuts)) {
                add(ShortCutData("1", context.getString(R.string.room_quick_reply_1)))
                add(ShortCutData("2", context.getString(R.string.room_quick_reply_2)))
                add(ShortCutData("3", context.getString(R.string.room_quick_reply_3)))
                add(ShortCutData("4", context.getString(R.string.room_quick_reply_4)))
            } else {
                addAll(tmpShortCuts)
            }
        }
        shortCuts.addAll(shortCutsNonNull)
    }

    /**
     * The TypeToken subclass keeps the generic List<ShortCutData> type at runtime so the config
     * reader can parse the list.
     */
    class ShortCutListToken : TypeToken<List<ShortCutData>>()
}
