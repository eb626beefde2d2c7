/*
 * Finds a recording left in the local database, exposes it through LiveData, and lets the screen
 * either discard it or continue into tuning. tryRecoverData runs on a background task and picks a
 * record with state 20 that passes isValidRecordInfo. It loads or creates that record's tuning row
 * into draft and deletes every record that fails those checks. The chosen record reaches
 * recoverRecordData in the result callback. discardRecord and navigateToTuning do nothing until
 * recoverRecordData holds a value, so they depend on tryRecoverData having delivered one.
 */
package tv.lorvenor.homeui.home.viewmodel

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import tv.athena.klog.api.KLog
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordTuningInfo
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.main.kpi.INavigator

class RecordDraftViewModel : ViewModel() {

    val recoverRecordData: MutableLiveData<RecordInfo> = MutableLiveData()

    var draft: RecordTuningInfo? = null

    fun tryRecoverData() {
        TaskExecutor.async {
            val data = AppDatabaseBuilder.getInstance(AppContext.getContext()).localSongDao.queryAll()
            if (data.isEmpty()) {
                null
            } else {
                var validRecordInfo:RecordInfo? = null
                data.forEach {
                    // Only the first matching record is recovered; later records that also match
                    // are neither recovered nor deleted.
                    if (it.state == 20 && it.isValidRecordInfo()) {
                        if (validRecordInfo == null) {
                            draft = AppDatabaseBuilder.getInstance(AppContext.getContext()).mvDao.queryById(it.recordId)
                            if (draft == null) {
                                // No tuning row exists for this record, so a new one is inserted
                                // and the generated row id is copied back into draft.
                                draft = RecordTuningInfo(recordId = it.recordId)
                                // insert draft
                                draft!!.id = AppDatabaseBuilder.getInstance(AppContext.getContext()).mvDao.insert(draft!!).toInt()
                            }
                            KLog.debug(KV_TAG, "Recover Record: ${it.recordId}")
                            validRecordInfo = it
                        }
                    } else {
                        deleteRecord(it)
                    }
                }
                validRecordInfo
            }
        }.onResult {
            // A null result, from an empty table or from no matching record, leaves
            // recoverRecordData unchanged.
            it?: return@onResult
            recoverRecordData.value = it
        }.onError {
            KLog.error(KV_TAG, "tryRecoverData error!", it)
        }.execute()
    }

    fun discardRecord() {
        // Deletion runs off the main thread, but the LiveData keeps its current value afterwards.
        recoverRecordData.value ?: return
        TaskExecutor.async {
            deleteRecord(recoverRecordData.value!!)
        }.execute()
    }

    fun navigateToTuning(activity: Activity) {
        recoverRecordData.value ?: return
        ServiceLocator.get(INavigator::class.java)!!.navigateTuningActivity(activity, recoverRecordData.value!!, draft!!)
    }

    private fun deleteRecord(record: RecordInfo) {
        record.deleteRecord(needDeleteDB = true)
        KLog.debug(KV_TAG, "Delete Record ${record.recordId}")
    }

    companion object {
        private const val KV_TAG = "RecordDraftViewModel"
    }


}
