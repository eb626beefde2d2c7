package tv.athena.core.axis

/**
 * Builds the implementation of service interface T; written as `T$$AxisBinder` next to T, and
 * found by ServiceLocator through that name.
 */
interface AxisBinder<T> {
    fun buildAxisPoint(clazz: Class<T>): T?
}
