package tv.athena.util

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/**
 * Reads classes and type arguments out of generic types (of service methods and their parameters).
 */
object TypeUtils {
    fun getRawType(type: Type): Class<*> {
        return when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as Class<*>
            is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
            is WildcardType -> getRawType(type.upperBounds[0])
            is TypeVariable<*> -> Any::class.java
            else -> throw IllegalArgumentException("Unexpected type $type of ${type.javaClass.name}")
        }
    }

    /** The index-th type argument, a wildcard taken as its upper bound: List<? extends Foo> gives Foo. */
    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        require(index in types.indices) { "Index $index not in range [0,${types.size}) for $type" }
        val paramType = types[index]
        return if (paramType is WildcardType) paramType.upperBounds[0] else paramType
    }

    /** The first type argument of a parameterized type: IRequest<Foo> gives Foo. */
    fun getParameterType(type: Type): Type {
        require(type is ParameterizedType) { "$type must be parameterized" }
        return getParameterUpperBound(0, type)
    }

    /** The generic form of the supertype toResolve of context (whose raw class is rawType). */
    fun getSupertype(context: Type, rawType: Class<*>, toResolve: Class<*>): Type {
        if (rawType == toResolve) return context
        if (toResolve.isInterface) {
            rawType.interfaces.forEachIndexed { i, iface ->
                if (iface == toResolve) return rawType.genericInterfaces[i]
                if (toResolve.isAssignableFrom(iface)) return getSupertype(rawType.genericInterfaces[i], iface, toResolve)
            }
        }
        val superclass = rawType.superclass
        if (superclass != null && toResolve.isAssignableFrom(superclass)) {
            return getSupertype(rawType.genericSuperclass, superclass, toResolve)
        }
        return toResolve
    }
}
