/*
 * Bundles a title, a description and one ShareMedia; the referrer is public, while the hashtag and
 * mode stay private, defaulting to empty and Automatic.
 */
package tv.athena.share.api.model

class ShareMediaContent(val title: String, val description: String, val media: ShareMedia) {

    var referrer = ""

    private var hashtag = ""

    private var mode = Mode.Automatic

    enum class Mode {
        Automatic, Native, Web
    }

}
