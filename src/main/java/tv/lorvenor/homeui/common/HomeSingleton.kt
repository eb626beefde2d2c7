package tv.lorvenor.homeui.common

/**
 *  单例模式
 */
object HomeSingleton
