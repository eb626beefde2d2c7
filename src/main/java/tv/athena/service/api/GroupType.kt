/*
 * A push group key made of sid and subSid; equality and hashing use exactly these two fields, so
 * two instances with the same pair compare equal.
 */
package tv.athena.service.api

/**
 * Push注册的群组类型
 */
class GroupType {

    /**
     * 注册的群组sid
     */
    var sid: Long = 0

    /**
     * 注册的群组subSid
     */
    var subSid: Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes instead of using `is` means a subclass instance never equals a
        // GroupType.
        if (javaClass != other?.javaClass) return false

        other as GroupType

        if (sid != other.sid) return false
        if (subSid != other.subSid) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sid.hashCode()
        result = 31 * result + subSid.hashCode()
        return result
    }
}
