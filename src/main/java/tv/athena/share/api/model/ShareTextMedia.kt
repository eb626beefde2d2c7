/*
 * Text media whose text is lateinit with a private setter, so reading it before assignment throws.
 */
package tv.athena.share.api.model

class ShareTextMedia : ShareMedia {

    lateinit var text: String
        private set

}
