/*
 * Service contract whose only member returns the share configuration.
 */
package tv.athena.share.api

interface IShareService {

    fun getShareConfig(): IShareConfig
}
