/*
 * Registers deep-link URI handlers with the router service and defines the handlers themselves.
 * registerRoutes looks up IRouterService through ServiceLocator for each URI and registers either
 * a bare ARouter path or an executor object. The UriRouteExecutor subclasses only declare which
 * query parameters are int or long, and may add fixed postcard extras. The BaseUriExecutor
 * subclasses override execute and parse the URI themselves. RecordRoute decodes a JSON
 * accompaniment, builds a RecordInfo on a background pool and navigates on the UI thread, while
 * KtvRoomRoute sends logged-out users to login.
 */
package tv.lorvenor

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.tv.lorvenor.R
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.kpi.util.ActivityResolver
import tv.lorvenor.homeui.api.BaseUriExecutor
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.homeui.api.UriRouteExecutor
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.kpi.SongFileUtils

class RouteRegister {

    companion object RouteRegistrar {

        /**
         * 路由注册
         */
        fun registerRoutes() {
            // IRouterService must already be registered before this runs, because the !! on each
            // lookup throws a NullPointerException at the first line if the service is missing.
            ServiceLocator.getService(IRouterService::class.java)!!.registerARouter("singomobile://Search/SearchActivity")
            ServiceLocator.getService(IRouterService::class.java)!!.register(HomeRoute("singomobile://home/HomeActivity"))
            ServiceLocator.getService(IRouterService::class.java)!!.registerARouter("singomobile://home/MySongActivity")
            ServiceLocator.getService(IRouterService::class.java)!!.registerARouter("singomobile://Singer/SingerListActivity")
            ServiceLocator.getService(IRouterService::class.java)!!.register(SingerSongsRoute("singomobile://Singer/SingerSongsActivity"))
            ServiceLocator.getService(IRouterService::class.java)?.register(RecordRoute("singomobile://Record/RecordActivity"))
            ServiceLocator.getService(IRouterService::class.java)!!.register(KtvRoomRoute("singomobile://KtvRoom/Entry"))
            ServiceLocator.getService(IRouterService::class.java)!!.register(MelodyMatchRoute("singomobile://MelodyRoom/Match"))
            ServiceLocator.getService(IRouterService::class.java)!!.register(MelodyRankRoute("singomobile://MelodyRoom/Rank"))
        }

        /**
         * Declares TAB_ID_TARGET as an int-typed query parameter for the base UriRouteExecutor.
         */
        class HomeRoute constructor(uri: String) : UriRouteExecutor(uri) {
            override fun intParamNames(): List<String> {
                return listOf("TAB_ID_TARGET")
            }
        }

        class SingerSongsRoute constructor(uri: String) : UriRouteExecutor(uri) {
            override fun longParamNames(): List<String> {
                return listOf("id")
            }

            /**
             * Starts from the base postcard and adds fixed extras: from is always 3 and search is
             * always an empty string, whatever the URI carries.
             */
            override fun buildPostcard(context: Context?, uri: Uri): Postcard {
                return super.buildPostcard(context, uri).withInt("from", 3).withString("search", "")
            }
        }

        /**
         * Expects an accompaniment query parameter holding JSON for HomeAccompanimentInfo, plus an
         * optional numeric from.
         */
        class RecordRoute constructor(uri: String) : BaseUriExecutor(uri) {
            override fun execute(context: Context?, uri: Uri) {
                val accompanimentParam = uri.getQueryParameter("accompaniment")
                // A missing from becomes "0". A non-numeric value such as "abc" also ends up as 0
                // at navigation, through toIntOrNull() ?: 0.
                val fromParam = uri.getQueryParameter("from") ?: "0"
                var accompanimentInfo: HomeAccompanimentInfo? = null
                // If accompaniment is null or empty, execute returns without doing anything.
                if (accompanimentParam != null && accompanimentParam.isNotEmpty()) {
                    try {
                        accompanimentInfo = Gson().fromJson(accompanimentParam, HomeAccompanimentInfo::class.java)
                    } catch (ex: Throwable) {
                        // A parse failure is only logged and leaves accompanimentInfo null, so the
                        // route then does nothing.
                        KLog.error("LorvenorRouterRegister", "gson error :", ex, ex.message)
                    }
                    if (accompanimentInfo != null) {
                        // Both paths are derived from the parsed info and written back into the
                        // same object, which the background task and the navigation then receive.
                        accompanimentInfo.zipPath = SongFileUtils.getZipPath(accompanimentInfo)
                        accompanimentInfo.unzipPath = SongFileUtils.getUnZipPath(accompanimentInfo)
                        // If no activity can be resolved from the context, nothing further
                        // happens, so the background work and the reports below are skipped.
                        val activity = ActivityResolver.resolve(context)
                        if (activity != null) {
                            var recordInfo: RecordInfo? = null
                            // The block runs on CommonPool. recordInfo is a captured var that is
                            // assigned there and read later in onResult on the UI thread.
                            TaskExecutor.execute {
                                recordInfo = RecordInfo.CREATOR.fromAccompaniment(accompanimentInfo)
                                KLog.debug("LorvenorRouterRegister", "accompanimentInfo:$accompanimentInfo,recordInfo:$recordInfo")
                                ServiceLocator.getService(IMusicPlayerService::class.java)!!.stop()
                                ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("song_online_button")
                                // key3 is "1" only when downloadStatus equals 87, otherwise "0".
                                // key2 is the accompaniment's acpId as a string.
                                HiidoReporter.reportEvent("7000", "0001", mapOf("key1" to "3", "key2" to accompanimentInfo!!.acpId.toString(), "key3" to if (accompanimentInfo!!.downloadStatus == 87) "1" else "0"))
                            }
                                    .runOn(CommonPool)
                                    .resultOn(UI)
                                    .onResult {
                                        // If fromAccompaniment returned null, no navigation
                                        // happens.
                                        recordInfo?.apply {
                                            ServiceLocator.getService(INavigator::class.java)!!.navigateRecordActivity(activity, recordInfo!!, accompanimentInfo, fromParam.toIntOrNull() ?: 0)
                                        }
                                    }
                                    .start()

                        }
                    }
                }
            }
        }

        /**
         * Acts only when the URI has a roomNo parameter and the context resolves to an activity.
         */
        class KtvRoomRoute constructor(uri: String) : BaseUriExecutor(uri) {
            override fun execute(context: Context?, uri: Uri) {
                KLog.debug("LorvenorRouterRegister", "KtvRoom/Entry $uri")
                val roomId = uri.getQueryParameter("roomNo")
                val activity = ActivityResolver.resolve(context)
                if (activity != null && roomId != null) {
                    if (AccountManager.isLoggedIn()) {
                        ServiceLocator.getService(INavigator::class.java)?.apply {
                            // The room number is passed through as a string, with the fixed third
                            // argument 2.
                            navigateKtvRoomActivityByRoomNo(activity, roomId, 2)
                        }
                    } else {
                        // When the user is logged out, the room number is stored under "roomNo" in
                        // SharedPrefsCache. Login then opens for a result with request code 1001,
                        // source "5" and a localized title.
                        SharedPrefsCache.getInstance()?.put("roomNo", roomId)
                        ARouter.getInstance().build("/Login/LoginActivity")
                                .withString("source", "5")
                                .withString("fromTitle", context?.getString(R.string.login_to_experience_ktv))
                                .navigation(activity, 1001)
                    }
                }
            }

        }

        class MelodyMatchRoute constructor(uri: String) : UriRouteExecutor(uri) {
            override fun intParamNames(): List<String> {
                // Both matching_mode and matching_type are declared as int-typed query parameters.
                return listOf("matching_mode", "matching_type")
            }
        }

        class MelodyRankRoute constructor(uri: String) : UriRouteExecutor(uri) {
            override fun intParamNames(): List<String> {
                // Declares index as an int-typed query parameter.
                return listOf("index")
            }

        }

    }



}
