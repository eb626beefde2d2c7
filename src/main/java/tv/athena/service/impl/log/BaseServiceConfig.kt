package tv.athena.service.impl.log

class BaseServiceConfig : com.yy.platform.baseservice.b.b {

    override fun b(): String {
        return ""
    }

    /**
     * Builds a new BaseServiceLogger on every call.
     */
    override fun a(): com.yy.platform.baseservice.b.b.a {
        return BaseServiceLogger()
    }

}
