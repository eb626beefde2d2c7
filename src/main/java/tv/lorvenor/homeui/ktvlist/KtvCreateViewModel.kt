/*
 * Drives room creation for a screen and exposes the outcome through LiveData. createRoom checks
 * connectivity, then calls KtvRoomRepository.createRoom on an IO thread and handles the reply on
 * the main thread, where the response code picks the value posted to stateLiveData and whether
 * roomInfoLiveData receives the new room. One shared disposable tracks the pending request; it is
 * disposed on each new request and in onCleared. The last entered name is kept in shared
 * preferences and restored into lastKtvNameLiveData, and enterRoom passes a room's rid to the
 * navigator service.
 */
package tv.lorvenor.homeui.ktvlist

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tv.athena.klog.api.KLog
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.RuntimeInfo
import tv.athena.util.NetworkUtil
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.annotation.ActionResult
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.RoomInfo
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.kpi.INavigator

class KtvCreateViewModel(context: Application) : AndroidViewModel(context) {

    /**
     * Holds the pending creation subscription, so at most one request's result is observed at a
     * time.
     */
    private var disposable: Disposable? = null

    companion object {
        const val TAG = "KtvCreateViewModel"
        /**
         * Response codes compared against result.code in the subscribe callback.
         */
        const val NO_PERMISSION = 100
        const val NAME_ERROR = 150
    }

    /**
     * Set to 1 before a request, 5 on success, and 6 on every failure path.
     */
    val stateLiveData = MutableLiveData<ActionResult>()

    fun createRoom(name: String, type: Int) {

        val isNetworkConnected = NetworkUtil.isNetworkAvailable(BasicConfig.getInstance().application)
        // When offline, posts 6 and shows a toast without calling the repository; the disposable
        // is left alone, so an earlier request can still deliver its result.
        if (!isNetworkConnected) {
            stateLiveData.value = ActionResult(6)
            val errorText = RuntimeInfo.sAppContext.getString(R.string.ktv_create_network_error)
            ToastUtils.showText(errorText)
            return
        }

        // Disposing first keeps a previous request's late result from overwriting state for this
        // one.
        disposable?.dispose()
        stateLiveData.value = ActionResult(1)
        KLog.info(TAG, "start create ktv room name=$name, type=$type")
        // type is sent in string form, e.g. 1 becomes "1"; observeOn's true flag delays errors
        // until pending items are delivered.
        disposable = KtvRoomRepository.createRoom(name, type.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe({ result ->
                    if (result.code == NAME_ERROR) {
                        stateLiveData.value = ActionResult(6)
                        val errorText = RuntimeInfo.sAppContext.getString(R.string.ktv_create_name_error)
                        ToastUtils.showText(errorText)
                    } else if (result.code == NO_PERMISSION) {
                        stateLiveData.value = ActionResult(6)
                        val errorText = RuntimeInfo.sAppContext.getString(R.string.create_ktv_no_permission)
                        ToastUtils.showText(errorText)
                    } else if (result.code == 0 && result.data.roomInfo.sid > 0L) {
                        KLog.info(TAG, "room info = $result")
                        stateLiveData.value = ActionResult(5)
                        roomInfoLiveData.value = result.data.roomInfo
                        val eventReporter: IAppflyerEventReporter? =
                            ServiceLocator.getService(IAppflyerEventReporter::class.java)
                        if (eventReporter != null) {
                            eventReporter.reportEvent("create_room")
                        }
                        val params = mutableMapOf<String, String>()
                        params["key1"] = result.data.roomInfo.rid.toString()
                        // Any type other than 1 is reported as "2", e.g. type 3 gives "2".
                        val reportType = if (type == 1) "1" else "2"
                        params["key2"] = reportType
                        params["key3"] = "1"
                        HiidoReporter.reportEvent("7014", "0068", params)
                    } else {
                        stateLiveData.value = ActionResult(6)
                        val errorText = RuntimeInfo.sAppContext.getString(R.string.ktv_create_interface_error)
                        ToastUtils.showText(errorText)
                    }

                    // Runs after the branches, so every nonzero code, including NAME_ERROR and
                    // NO_PERMISSION, sends a report with key3 "0". Code 0 with a non-positive sid
                    // sends no report at all.
                    if (result.code != 0) {
                        val params = mutableMapOf<String, String>()
                        val reportType = if (type == 1) "1" else "2"
                        params["key2"] = reportType
                        params["key3"] = "0"
                        params["key4"] = result.code.toString()
                        params["key5"] = result.message
                        HiidoReporter.reportEvent("7014", "0068", params)
                    }
                    KLog.error("KtvListViewModel", "create ktv room result=$result")
                }, { error ->
                    KLog.error("KtvListViewModel", "create ktv room error=$error")
                    // Stream errors post 6 with a second argument of 0, unlike the other failure
                    // paths.
                    stateLiveData.value = ActionResult(6, 0)
                    val errorText = RuntimeInfo.sAppContext.getString(R.string.ktv_create_interface_error)
                    ToastUtils.showText(errorText)
                })
    }

    /**
     * Set only on the success branch, after stateLiveData is set to 5.
     */
    val roomInfoLiveData = MutableLiveData<RoomInfo>()

    override fun onCleared() {
        // Stops the pending request so its callbacks never reach LiveData after the ViewModel is
        // cleared.
        disposable?.dispose()
        super.onCleared()
    }

    fun saveLastKtvName(activity: Activity, name: String) {
        // restoreLastKtvName reads this same file and key.
        val sharedPreferences = activity.getSharedPreferences("LastCreateKtv", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // apply here is Kotlin's scope function, so the value is written only by the commit call
        // below, which runs synchronously on the calling thread.
        editor.apply { putString("lastKtvName", name) }
        editor.commit()
    }

    val lastKtvNameLiveData = MutableLiveData<String>()

    fun restoreLastKtvName(activity: Activity) {
        val sharedPreferences = activity.getSharedPreferences("LastCreateKtv", Context.MODE_PRIVATE)
        // Falls back to the creat_room_name string when no name has been saved yet.
        lastKtvNameLiveData.value = sharedPreferences.getString("lastKtvName", RuntimeInfo.sAppContext.getString(R.string.creat_room_name))
    }

    fun enterRoom(roomInfo: RoomInfo, context: Activity) {
        val navigator = ServiceLocator.getService(INavigator::class.java)
        // Only rid is passed on, and the other fields of roomInfo are not used here.
        navigator!!.navigateKtvRoomActivity(context, roomInfo.rid)
    }

}
