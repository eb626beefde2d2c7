package tv.athena.service.api

/**
 * 二进制请求
 */
class ByteArrayRequest<K : IUnPack>(private val context: String,
                                    private val code: Int,
                                    private val descption: String,
                                    private val serverName: String,
                                    private val funcName: String,
                                    private val message: K,
                                    private val serverHeader: Map<String, String>)
