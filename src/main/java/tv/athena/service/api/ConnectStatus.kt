package tv.athena.service.api

/**
 * 长连接状态
 */
enum class ConnectStatus constructor(val status: Int) {
    INIT(0),//初始化

    CONNECTING(1),//正在连接长连接

    CONNECT_TIMEOUT(2),//连接长连接超时

    CONNECTED(3),//已经连上长连接

    CLOSED(4),//当前连接被关闭

    CLOSE(5),//当前连接被关闭

    BINDED(6),//已经邦定客户端Uid

    /**
     * ServiceFacade.getConnectStatus returns UNKNOWN whenever no service is set.
     */
    UNKNOWN(-1)//未知

}
