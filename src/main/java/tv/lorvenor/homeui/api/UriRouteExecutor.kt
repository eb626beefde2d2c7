/*
 * Turns a Uri into an ARouter navigation. It builds a postcard from the Uri's route path, copies
 * each query parameter with a type chosen by the subclass's name lists, adds flags, then navigates
 * with UpgradeFallbackCallback. Subclasses override the name lists, and optionally buildPostcard
 * or navigateTo.
 */
package tv.lorvenor.homeui.api

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import tv.athena.klog.api.KLog

open class UriRouteExecutor(uriString: String) : BaseUriExecutor(uriString) {

    /**
     * 请在子类改值
     */
    open fun intParamNames(): List<String> {
        // The empty default means every parameter falls through to withString.
        return arrayListOf()
    }

    /**
     * 请在子类改值
     */
    open fun longParamNames(): List<String> {
        return arrayListOf()
    }

    /**
     * 请在子类改值
     */
    open fun floatParamNames(): List<String> {
        return arrayListOf()
    }

    /**
     * 请在子类改值
     */
    open fun booleanParamNames(): List<String> {
        return arrayListOf()
    }

    open fun buildPostcard(context: Context?, uri: Uri): Postcard {

        val postcard = ARouter.getInstance().build(uri.routePath())
        // One try covers the whole loop. If "abc" is given for an int name, for example, the
        // parameters after it are skipped, but the partly filled postcard is still returned.
        try {
            uri.queryParameterNames.forEach {
                // A name listed in several lists takes the first match, checked in this order:
                // int, long, float, boolean.
                when {
                    intParamNames().contains(it) -> {
                        postcard.withInt(it, uri.getQueryParameter(it).toInt())
                    }
                    longParamNames().contains(it) -> {
                        postcard.withLong(it, uri.getQueryParameter(it).toLong())
                    }
                    floatParamNames().contains(it) -> {
                        postcard.withFloat(it, uri.getQueryParameter(it).toFloat())
                    }
                    booleanParamNames().contains(it) -> {
                        // Yields true only for "true" in any letter case; any other value gives
                        // false.
                        postcard.withBoolean(it, uri.getQueryParameter(it).toBoolean())
                    }
                    else -> {
                        postcard.withString(it, uri.getQueryParameter(it))
                    }
                }
            }
        } catch (e: Exception) {
            KLog.e("RouterService", "error router config", e)
        }
        // The new-task flag is needed because navigateTo starts the activity from the application
        // context rather than an activity.
        return postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    open fun navigateTo(postcard: Postcard, context: Context) {
        // Unmatched routes reach UpgradeFallbackCallback.onLost.
        postcard.navigation(context.applicationContext, UpgradeFallbackCallback())
    }

    override fun execute(context: Context?, uri: Uri) {
        val postcard = buildPostcard(context, uri)
        // A null context throws a NullPointerException here, after the postcard is built.
        navigateTo(postcard, context!!)
    }
}
