/*
 * Keeps service settings in a singleton builder. Each with* call stores one value and returns the
 * same object for chaining, and isEnabled passes all stored values to ServiceImpl.init.
 */
package tv.athena.service.impl

import tv.athena.service.api.ISvcConfig

object ServiceConfig : ISvcConfig {

    private var serviceName = ""

    private var timeout: Long = 0L

    private var port = 50132

    private var serverIp: String = ""

    private var httpPort: Int = 80

    private var queryParams = mutableMapOf<String, String>()

    private var headers = mutableMapOf<String, String>()


    override fun withLongOption(timeout: Long): ISvcConfig {
        this.timeout = timeout
        return this
    }

    override fun withStringOption(serverIp: String): ISvcConfig {
        this.serverIp = serverIp
        return this
    }

    override fun withIntOption(httpPort: Int): ISvcConfig {
        this.httpPort = httpPort
        return this
    }

    /**
     * Initialization happens here, so with* calls must come first. serviceName, port, queryParams
     * and headers keep their initial values, and the result is always false.
     */
    override fun isEnabled(): Boolean {
        ServiceImpl.init(timeout, serviceName, serverIp, httpPort, queryParams, headers, port)
        return false
    }
}
