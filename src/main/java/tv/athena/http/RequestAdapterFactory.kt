/*
 * Lets service methods that return an IRequest get that request back unchanged.
 */
package tv.athena.http

import java.lang.reflect.Type
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.RequestAdapter
import tv.athena.util.TypeUtils

/**
 * 转换替换器工厂,用于转换Request类型为不同的类型
 * see [RequestAdapter]
 */
class RequestAdapterFactory : RequestAdapter.Factory() {
    /**
     * Returns null when the return type's raw class is not an IRequest. Otherwise it captures the
     * type argument, such as String in IRequest<String>.
     */
    override fun create(
        returnType: Type,
        annotations: Array<Annotation>,
        httpService: IHttpService
    ): RequestAdapter<*, IRequest<*>>? {
        if (!IRequest::class.java.isAssignableFrom(TypeUtils.getRawType(returnType))) {
            return null
        }
        val type = TypeUtils.getParameterType(returnType)
        return PassThroughRequestAdapter(type)
    }

    /**
     * adapt returns the same request object; the stored type is not read here.
     */
    class PassThroughRequestAdapter(private val type: Type) : RequestAdapter<Any, IRequest<*>> {
        override fun adapt(request: IRequest<Any>): IRequest<*> {
            return request
        }
    }
}
