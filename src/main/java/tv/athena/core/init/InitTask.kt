/*
 * A unit of work exposed through a single run method.
 */
package tv.athena.core.init

interface InitTask {
    fun run()
}
