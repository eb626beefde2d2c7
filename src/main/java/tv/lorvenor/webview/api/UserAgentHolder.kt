/*
 * Keeps one process-wide user-agent suffix, which stays null until setUserAgentSuffix is called.
 */
package tv.lorvenor.webview.api

object UserAgentHolder {
    private var sUserAgentSuffix: String? = null


    fun getUserAgentSuffix(): String? {
        return sUserAgentSuffix
    }

    /**
     * 程序启动时需要调用   一般放在Initializer初始化执行
     */
    fun setUserAgentSuffix(sUserAgentSuffix: String) {
        this.sUserAgentSuffix = sUserAgentSuffix
    }
}
