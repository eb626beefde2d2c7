/*
 * Reply body for JavaScript calls: code is 0 by default and -1 on failure.
 */
package tv.lorvenor.webview.model

data class ResultData(var code: Int = 0,
                      var msg: String = "",
                      var data: Any? = "")
