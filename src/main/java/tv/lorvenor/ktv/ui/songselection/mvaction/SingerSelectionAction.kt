/*
 * Handles a singer tap: a non-negative singer id goes to the view model's singerIdForMvList for
 * that singer's MV list, then a stats event is reported with key4 "1".
 */
package tv.lorvenor.ktv.ui.songselection.mvaction

import android.support.annotation.DrawableRes
import android.view.View
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.auth.api.AccountManager
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.utils.KtvStatsProperty

class SingerSelectionAction(
    val title: String? = null,
    val singer: MvInfo.Singer? = null,
    private val viewModel: SongSelectionViewModel? = null,
    @DrawableRes val from: Int = R.drawable.default_song_cover
) {

    fun onSingerClick(view: View) {
        val singerId = singer?.singerId ?: -1L
        // A null singer maps to -1 and returns before anything is set or reported.
        if (singerId < 0) return
        viewModel?.singerIdForMvList?.value = singer?.singerId ?: -1L
        // 统计
        val properties = KtvStatsProperty.buildProperty().apply {
            putString("key3", (singer?.singerId ?: 0).toString())
            putString("key4", "1")
        }
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0107", properties)
    }

}
