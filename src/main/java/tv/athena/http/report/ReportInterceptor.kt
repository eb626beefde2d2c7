/*
 * Reports every HTTP response on a CoroutinesTask. It turns the status code into a string, or "-1"
 * when there is no response, takes the URL from the request tag and strips any query string. It
 * logs these values with the cost, then hands threshold, url, cost and code to MetricsReporter.
 */
package tv.athena.http.report

import android.util.Log
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.IResponseInterceptor
import tv.athena.util.report.MetricsReporter
import tv.athena.util.taskexecutor.CoroutinesTask

class ReportInterceptor : IResponseInterceptor {

    private var threshold = 0

    fun getThreshold(): Int {
        return threshold
    }

    override fun onResponse(request: IRequest<*>, response: IResponse<*>?, cost: Long, error: Throwable?) {
        CoroutinesTask {
            val sCode = "${response?.getStatusCode() ?: "-1"}"
            var url = request.getTag() ?: "unKnow"
            // 去掉get请求带的参数信息
            if (url.contains("?")) {
                // For example, "/api/user?id=3" becomes "/api/user", so calls that differ only in
                // their parameters are reported under one URL.
                url = url.substring(0, url.indexOf("?"))
            }
            Log.d("HttpReport", "sCode : $threshold ," + "url : $url" + "---> statusCode : $sCode  --->cost : $cost")
            MetricsReporter.reportReturnCode(threshold, url, cost, sCode)
        }.run()
    }
}
