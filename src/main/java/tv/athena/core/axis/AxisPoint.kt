package tv.athena.core.axis

/**
 * Marks a class as a service implementation handed out by ServiceLocator.
 */
interface AxisPoint
