package tv.lorvenor.webview.api

/**
 * @Description  本地接口对外 暴露javascript 调用的规范
 */

interface IJsApiModule {
    fun moduleName(): String

    /**
     *  @param  methodName 方法名字拼起来类似 ui.showShareDialog
     *  @param  jsonParse javascript 传过来的参数
     *  @param  webAPi 和webView 和activity 关联了
     *  @return  执行结果
     */

    fun invoke(methodName: String, jsonParse: String, jsCallback: IJSCallback?, webAPi: IJsSupportWebApi): String

    interface IJsApiMethod {
        fun methodName(): String

        /**
         *  @param  jsonParse javascript 传过来的参数
         *  @param  webAPi 和webView 和activity 关联了
         *  @return  执行结果
         */
        fun invoke(jsonParse: String, jsCallback: IJSCallback?, webAPi: IJsSupportWebApi): String
    }

    fun release()

    interface IJSCallback {
        fun invokeCallback(data: String)
    }

}
