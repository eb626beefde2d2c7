/*
 * Requires a preLoad method; the interface supplies no default body.
 */
package tv.athena.core.preload

interface IPreLoadApplication {
    fun preLoad()
}
