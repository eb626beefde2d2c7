package tv.athena.http.api

import java.lang.reflect.Type

/**
 * Converts an IRequest<R> into the type T returned by a service method.
 */
interface RequestAdapter<R, out T> {

    fun adapt(request: IRequest<R>): T

    abstract class Factory {
        /**
         * request类型转换适配器
         *
         * @param type Role的类型
         * @param annotations request 对应的service方法的标注
         */
        abstract fun create(type: Type, annotations: Array<Annotation>, httpService: IHttpService): RequestAdapter<*, *>?
    }
}
