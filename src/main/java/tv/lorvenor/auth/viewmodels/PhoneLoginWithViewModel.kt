/*
 * Loads the phone area-code choices and picks one as the current selection. loadAreaCodes runs
 * buildAreaCodeObservable on an IO thread. AreaCodeSource reads the configured list,
 * AreaCodeFlattener emits the entries one at a time, and the map step fills each display name and
 * may select the entry matching the device country. The entries are gathered back into a list on
 * the main thread and stored in areaCodeList. ensureDefaults then fills whatever is still null, on
 * success and on error alike.
 */
package tv.lorvenor.auth.viewmodels

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.config.ConfigReader
import java.util.Locale

class PhoneLoginWithViewModel : ViewModel() {
    private val tag: String = "LoginWithPhoneVM"
    val areaCode = MutableLiveData<AreaCodeData>() // 绑定UI UI设置 UI代码获取
    val areaCodeList = MutableLiveData<List<AreaCodeData>>() // 绑定UI UI获取

    fun loadAreaCodes() {
        buildAreaCodeObservable().toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                areaCodeList.value = it
                ensureDefaults()
            }, {
                KLog.e(tag, "loadAreaCodeData Failed ${Log.getStackTraceString(it)}")
                ensureDefaults()
            })
    }

    /**
     * 构造获取 国家区号 的可观察对象
     * 映射上选中国家设置为默认
     */
    private fun buildAreaCodeObservable(): Observable<AreaCodeData> {
        return Observable.create(AreaCodeSource)
            .flatMap(AreaCodeFlattener)
            .map {
                // An empty language with the entry id as the country gives that country's name in
                // the device's default language, for example "Indonesia" for "ID" under English.
                val displayName = Locale("", it.id).displayName
                it.displayName = displayName

                val locale = Locale.getDefault()
                if (locale.country == it.id) {
                    // This map runs on the IO thread, so postValue is used instead of setting
                    // value directly; the null check keeps any selection that already exists.
                    if (areaCode.value == null) {
                        //只设置一次
                        areaCode.postValue(it)
                    }
                }
                it
            }
    }

    private object AreaCodeSource : ObservableOnSubscribe<List<AreaCodeData>> {
        /**
         * Subclassing TypeToken keeps the List<AreaCodeData> generic type available at runtime for
         * Gson.
         */
        private class AreaCodeListType : TypeToken<List<AreaCodeData>>()// gson 获取类型

        override fun subscribe(emitter: ObservableEmitter<List<AreaCodeData>>) {
            // ID => 62
            val list = ConfigReader.getList("mobile_country_code", AreaCodeListType())
            /**
             * A missing or empty config still yields one entry, so the list emitted downstream is
             * never empty.
             */
            val data = if (list == null || list.isEmpty()) listOf(AreaCodeData("ID", "62", ""))
            else list
            emitter.onNext(data)
            emitter.onComplete()
        }
    }

    // flatmap 将源对象的列表拆分为一个个元素发到下一個操作
    private object AreaCodeFlattener : io.reactivex.functions.Function<List<AreaCodeData>, Observable<AreaCodeData>> {
        override fun apply(t: List<AreaCodeData>): Observable<AreaCodeData> = Observable.fromIterable(t)
    }

    /**
     * 确保数据刷新完始终提供默认值
     */
    private fun ensureDefaults() {
        if (areaCodeList.value == null) {
            areaCodeList.value = listOf(AreaCodeData("ID", "62", ""))
        }
        if (areaCode.value == null) {
            // Index 0 exists because the source never emits an empty list and the fallback above
            // has one entry; with no device-country match, the first entry becomes the selection.
            areaCode.value = areaCodeList.value!![0]
        }
    }

    companion object
}
