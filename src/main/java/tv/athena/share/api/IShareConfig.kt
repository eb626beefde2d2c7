/*
 * Exposes one flag reporting whether sharing is enabled.
 */
package tv.athena.share.api

interface IShareConfig {

    fun isEnabled(): Boolean
}
