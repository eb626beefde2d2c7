package tv.lorvenor.basesdk.kpi.config2

/**
 * 服务端接口地址
 */
object ServerUrls {
    /**
     * Both fields are private; only the setters below change them (a setting that points the app at
     * another server).
     */
    private var prodBaseUrl = "https://iapi-gateway.example"
    private var testBaseUrl = "http://iapi-gateway-test.example"

    /**
     * 获取正式环境url
     */
    fun getProdBaseUrl(): String {
        return prodBaseUrl
    }

    /**
     * 获取测试环境url
     */
    fun getTestBaseUrl(): String {
        return testBaseUrl
    }

    fun setProdBaseUrl(url: String) {
        prodBaseUrl = url
    }

    fun setTestBaseUrl(url: String) {
        testBaseUrl = url
    }

}
