/*
 * Decodes a binary reply from raw bytes, returning a Boolean and possibly throwing.
 */
package tv.athena.service.api

/**
 * 二进制回包解包接口;
 */
interface IUnPack {

    @Throws(Exception::class)
    fun unpack(bytes: ByteArray): Boolean
}
