/*
 * Lists the share destinations a caller can choose from.
 */
package tv.athena.share.api

/**
 * For every entry except SYSTEM, the key is the lowercased constant name.
 */
enum class ShareProduct(val key: String) {
    FACEBOOK("facebook"),
    TWITTER("twitter"),
    WHATSAPP("whatsapp"),
    VK("vk"),
    INSTAGRAM("instagram"),
    LINE("line"),
    MESSENGER("messenger"),
    WECHAT_FRIENDS("wechat_friends"),
    WECHAT_MOMENTS("wechat_moments"),
    WECHAT_FAVORITE("wechat_favorite"),
    WEIBO("weibo"),
    QQ("qq"),
    QZONE("qzone"),
    COPY("copy"),
    SYSTEM("")
}
