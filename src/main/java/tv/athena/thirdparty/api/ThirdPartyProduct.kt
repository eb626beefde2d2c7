/*
 * Lists the supported login providers, each carrying a lowercase string key, plus NONE.
 */
package tv.athena.thirdparty.api

enum class ThirdPartyProduct(val key: String) {
    FACEBOOK("facebook"),
    GOOGLE("google"),
    TWITTER("twitter"),
    INSTAGRAM("instagram"),
    TWITCH("twitch"),
    VK("vk"),
    LINE("line"),
    WECHAT("wechat"),
    WEIBO("weibo"),
    QQ("qq"),
    NONE("")
}
