/*
 * Binds IRecordScoreService to RecordScoreViewModel, and each buildAxisPoint call constructs and
 * returns a fresh instance.
 */
package tv.lorvenor.main.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.tuning.viewmodel.RecordScoreViewModel

class `IRecordScoreService$$AxisBinder` : AxisBinder<IRecordScoreService> {

    override fun buildAxisPoint(clz: Class<IRecordScoreService>): IRecordScoreService {
        return RecordScoreViewModel()
    }

}
