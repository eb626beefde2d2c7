/*
 * Holds the home accompaniment list and supplies two RxJava consumers that finish a one-shot
 * hot-song request. The success consumer replaces the list with the response's accompaniments, and
 * the error consumer logs the failure. Both then dispose the subscription kept in a shared
 * Ref.ObjectRef, if it is set and still active. preLoad does nothing.
 */
package tv.lorvenor

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import tv.athena.core.preload.IPreLoadApplication
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.home.apidata.HomeHotSongList
import tv.lorvenor.main.bean.HomeAccompanimentInfo

class HomeAccompanimentHolder : IPreLoadApplication {

    var accompaniments: List<HomeAccompanimentInfo> = ArrayList()

    override fun preLoad() {

    }

    class HotSongSuccessHandler(
                                private val holder: HomeAccompanimentHolder,
                                private val disposable: Ref.ObjectRef<Disposable?>) : Consumer<HomeHotSongList> {
        override fun accept(t: HomeHotSongList) {
            // An empty list replaces the old one when the response data or its accompaniments are
            // null.
            holder.accompaniments = t.data?.accompaniments ?: ArrayList()
            KLog.info("IPreLoadApplication", "got hot data")
            // If the subscriber has not yet stored the Disposable in the Ref when this runs,
            // nothing is disposed.
            disposable.element?.takeIf { !it.isDisposed }?.also {
                it.dispose()
            }
        }
    }

    class HotSongErrorHandler(
                              private val disposable: Ref.ObjectRef<Disposable?>
    )
        : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            KLog.error("IPreLoadApplication", "home hot song list request error", t)
            disposable.element?.takeIf { !it.isDisposed }?.also {
                it.dispose()
            }
        }
    }
}
