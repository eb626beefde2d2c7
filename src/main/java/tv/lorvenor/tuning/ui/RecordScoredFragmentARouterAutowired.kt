/*
 * Fills RecordScoredFragment's mRecord with the Parcelable stored under "record" in its arguments
 * whenever ARouter.inject runs on that fragment.
 */
package tv.lorvenor.tuning.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

open class `RecordScoredFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        this.serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val fragment = target as RecordScoredFragment
        fragment.mRecord = fragment.arguments!!.getParcelable("record")
    }
}
