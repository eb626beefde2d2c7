/*
 * An AndroidViewModel tied to the application that adds no state or behavior of its own.
 */
package tv.lorvenor.ktv.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel

class RoomOwnerViewModel(application: Application) : AndroidViewModel(application) {

    companion object
}
