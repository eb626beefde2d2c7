package tv.athena.service.api

/**
 *带自定义重试的二进制请求回包以ByteArrayRequest返回的回调接口
 */
interface IByteArrayCusRetryCallback<K : IUnPack> : IByteArrayCallback<K>
