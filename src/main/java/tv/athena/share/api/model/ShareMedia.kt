/*
 * Marker interface with no members; ShareMediaContent accepts any implementation as its media.
 */
package tv.athena.share.api.model

interface ShareMedia {

}
