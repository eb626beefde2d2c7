/*
 * Supplies the file transfer service through the axis binder: every buildAxisPoint call returns a
 * new FileTransferService and never returns null.
 */
package tv.athena.filetransfer.api

import tv.athena.core.axis.AxisBinder
import tv.athena.filetransfer.impl.FileTransferService

/**
 * <p> 文件传输接口元绑定
 */
class `IFileTransferService$$AxisBinder` : AxisBinder<IFileTransferService> {
    override fun buildAxisPoint(clazz: Class<IFileTransferService>): IFileTransferService {
        return FileTransferService()
    }
}
