/*
 * Holds three Boolean LiveData flags that room views can share to signal MV choice and
 * song-selection opening or closing; nothing here sets them.
 */
package tv.lorvenor.ktv.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

class RoomCommonViewModel(application: Application) : AndroidViewModel(application) {

    val openMvChosenFlag = MutableLiveData<Boolean>()

    val openSongSelectionFlag = MutableLiveData<Boolean>()

    val closeSongSelectionFlag = MutableLiveData<Boolean>()


    companion object
}
