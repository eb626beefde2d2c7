/*
 * Log service contract covering config, directory, files and flush. The config property, config()
 * and logFiles() only delegate to the getters.
 */
package tv.athena.klog.api

import java.io.File
import tv.athena.core.service.IService

interface ILogService : IService {
    fun getLogConfig(): ILogConfig

    fun getLogDir(): String?

    fun getLogFiles(): Array<File>

    fun flush()

    val config: ILogConfig
        get() = getLogConfig()

    fun config(): ILogConfig = getLogConfig()

    fun logFiles(): Array<File> = getLogFiles()
}
