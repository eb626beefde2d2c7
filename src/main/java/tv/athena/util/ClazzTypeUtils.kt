package tv.athena.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import tv.athena.http.api.IResponse

/**
 * Checks on the API interfaces of the HTTP service and the types their methods return.
 */
object ClazzTypeUtils {
    fun <T> checkServiceInterface(service: Class<T>) {
        require(service.isInterface) { "API declarations must be interfaces." }
        require(service.interfaces.isEmpty()) { "API interfaces must not extend other interfaces." }
    }

    /**
     * The type a response body is parsed into: Foo for IRequest<Foo>, Observable<Foo> and
     * Observable<IResponse<Foo>>; Any for a return type without type arguments.
     */
    fun getCallResponseType(returnType: Type): Type {
        if (returnType !is ParameterizedType) return Any::class.java
        val inner = TypeUtils.getParameterUpperBound(0, returnType)
        if (inner is ParameterizedType && TypeUtils.getRawType(inner) == IResponse::class.java) {
            return TypeUtils.getParameterUpperBound(0, inner)
        }
        return inner
    }
}
