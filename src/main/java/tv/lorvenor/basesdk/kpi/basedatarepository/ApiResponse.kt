/*
 * Generic response envelope holding a numeric code, a message and an optional typed payload.
 */
package tv.lorvenor.basesdk.kpi.basedatarepository

/**
 * 返回结果的基类,如需使用与当前基类相同的字段名，可继承
 */
open class ApiResponse<T> {

    var code: Int = 0
    var message: String = ""
    var data: T? = null

    /**
     * 默认描述
     */
    override fun toString(): String {
        return "code = $code, message = $message, data = $data"
    }

}
