/*
 * Builds the quick-reply list once, when the view model is created. Entries come from the config
 * list "ktv_shortcut_list". Entries for all users come first, followed by either the owner-only or
 * the non-owner entries, depending on whether the current user owns the room held by
 * KtvRoomHolder. If the config has no entries, four built-in replies from string resources are
 * used.
 */
package tv.lorvenor.ktv.ui.shortcut

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.google.gson.reflect.TypeToken
import tv.athena.auth.api.AccountManager
import tv.athena.util.CollectionUtils
import tv.athena.util.RuntimeInfo
import tv.lorvenor.basesdk.kpi.config.ConfigReader
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.main.R

class ShortViewModel(context: Application) : AndroidViewModel(context) {

    val items = ArrayList<ShortCutData>()

    fun release() {

    }

    init {
        // A null result is treated as an empty list.
        val data = ConfigReader.getList("ktv_shortcut_list", ShortCutListType(), arrayListOf<ShortCutData>()) ?: arrayListOf()
        if (!CollectionUtils.isEmpty(data)){
            // Example: codes [0, 1, 2, 0] for a room owner give both code-0 entries and then the
            // code-2 one; entries with any other code are dropped.
            items.addAll(data.filter {  it.userType == 0 })
            val room = KtvRoomHolder.getRoom()
            // With no room held, the user counts as a non-owner.
            if (room != null && room.isOwner(AccountManager.getUserId())) {
                items.addAll(data.filter {  it.userType == 2 })
            } else {
                items.addAll(data.filter {  it.userType == 1 })
            }
        }else{

            items.add(ShortCutData("1", RuntimeInfo.sAppContext.getString(R.string.quick_reply_text1)))

            items.add(ShortCutData("2", RuntimeInfo.sAppContext.getString(R.string.quick_reply_text2)))

            items.add(ShortCutData("3", RuntimeInfo.sAppContext.getString(R.string.quick_reply_text3)))

            items.add(ShortCutData("4", RuntimeInfo.sAppContext.getString(R.string.quick_reply_text4)))
        }

    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * Carries the generic type List<ShortCutData> as a TypeToken, so the config reader gets the
     * element type.
     */
    class ShortCutListType : TypeToken<List<ShortCutData>>()
}
