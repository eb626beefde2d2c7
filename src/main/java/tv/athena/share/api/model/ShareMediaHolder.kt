/*
 * Empty media type whose internal constructor limits creation to this module.
 */
package tv.athena.share.api.model

class ShareMediaHolder internal constructor() : ShareMedia {

    companion object ShareMediaCompanion

}
