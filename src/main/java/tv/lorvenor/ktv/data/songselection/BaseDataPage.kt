package tv.lorvenor.ktv.data.songselection

import android.support.annotation.Keep

/**
 * 数据基类
 */
@Keep
open class BaseDataPage<Item>(
    var data: List<Item>? = null,
    // 是否请求成功
    var success: Boolean = false,
    // 是否还有更多数据
    var noMoreData: Boolean = false,
    // 是不是请求第一页
    val firstPage: Boolean = false) {
}
