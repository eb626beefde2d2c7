/*
 * Routes URIs to executors. Each registered executor gets the next integer code, and its authority
 * and path go into a UriMatcher. handlerUri matches a URI to a code and runs the executor stored
 * under it, or a default executor when nothing matches. Only the singomobile scheme is routed, and
 * a URI without a scheme is given it first. The web URL executor is registered at construction, so
 * it holds code 0.
 */
package tv.lorvenor.homeui.api

import android.content.Context
import android.content.UriMatcher
import android.net.Uri
import tv.athena.annotations.TypeMarker
import tv.athena.klog.api.KLog
import tv.lorvenor.widget.text.emptyText

@TypeMarker
class RouterServiceImpl : IRouterService {

    private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    private val defaultExecutor = UriRouteExecutor(String.emptyText())
    private val executors = mutableMapOf<Int, IExecutor>()

    private var nextId: Int = 0

    init {
        register(WebUrlExecutor())
    }

    /**
     * Register ARouter
     * @param uriString uri
     */
    override fun registerARouter(uriString: String) {
        register(UriRouteExecutor(uriString))
    }

    override fun handlerUri(uriString: String, context: Context?) {
        handlerUri(Uri.parse(uriString), context)
    }

    override fun handlerUri(uri: Uri, context: Context?) {
        if (uri.scheme == null) { // default to singomobile://
            val uriWithScheme = uri.withScheme("singomobile")
            val executor = findExecutor(uriMatcher.match(uriWithScheme))
            executor.execute(context, uriWithScheme)
        } else if (uri.scheme == "singomobile") {
            val executor = findExecutor(uriMatcher.match(uri))
            executor.execute(context, uri)
        } else {
            KLog.e(TAG, "not support scheme " + uri.scheme)
        }
        KLog.d(TAG, "handlerUri:" + uri)
    }

    private fun findExecutor(code: Int): IExecutor {
        // A failed match returns UriMatcher.NO_MATCH (-1), which is never a stored key, so it
        // falls to the default executor.
        return if (executors[code] != null) executors[code]!! else defaultExecutor
    }

    override fun register(executor: IExecutor) {
        KLog.v(TAG, "register executor")
        executors[nextId] = executor
        uriMatcher.addURI(executor.getAuthority(), executor.getPath(), nextId)
        nextId++
    }

    private companion object {

        private const val TAG = "RouterService"

    }
}
