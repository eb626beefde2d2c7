/*
 * Shows the home banners as a pager of clickable images, after dropping every banner whose
 * start-to-end window does not contain the construction time. The init block filters the given
 * list in place, and since banners is the same list object, the caller's list shrinks too. Each
 * page is an ImageView whose picture comes from the image service. A click reports an event, hands
 * the banner's skip value to the router service, and pauses the music player if it is playing.
 * Each page's key object is its view, so isViewFromObject compares the two directly and
 * destroyItem removes that view.
 */
package tv.lorvenor.homeui.home.viewpageradapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property

import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.util.ActivityResolver
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.homeui.home.apidata.BannerList
import tv.lorvenor.homeui.musicplayer.MusicPlayerConfig

/**
 * Pager adapter for the home banners; only banners inside their display window are kept.
 * @param bannerList MutableList<BannerList.BannerItem>
 * @constructor
 */
class BannerPagerAdapter(bannerList: MutableList<BannerList.BannerItem>) : PagerAdapter() {

    private var banners = bannerList

    init {
        val now = System.currentTimeMillis()
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the list inside a for loop would raise.
        with(banners.listIterator()) {
            while (hasNext()) {
                val banner = next()
                // Both bounds are inclusive: with startTime 100 and endTime 200, a banner is kept
                // for any now from 100 to 200 and dropped at 99 or 201.
                if (now < banner.startTime || now > banner.endTime) {
                    remove()
                }
            }
        }

        KLog.log("BannerPagerAdapter", "banner list length:%d", banners.size)
    }


    fun getBanners(): List<BannerList.BannerItem> {
        return banners
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        val imgService: IImageService? = ServiceLocator.getService(IImageService::class.java)
        // When no image service is registered, the view is still added, only without a picture.
        imgService?.loadUrl(banners[position].pitchUrl, imageView)

        imageView.setOnClickListener {
            val property = Property()
            // The listener captures position, so it reads the banner at that index at click time,
            // not at creation time.
            property.putString("key1", getBanners()[position].id.toString())
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7004", "0058", property)
            val activity = ActivityResolver.resolve(container.context)
            // Routing is skipped when the container's context resolves to no activity, but the
            // event above is still reported.
            activity?.let {
                val routerService = ServiceLocator.getService(IRouterService::class.java)
                routerService?.handlerUri(getBanners()[position].skipValue, it)
            }

            // pause the music player if it is currently playing
            val musicPlayerService = ServiceLocator.getService(IMusicPlayerService::class.java)
            if (musicPlayerService?.playState == MusicPlayerConfig.PlayerState.PLAYING) {
                musicPlayerService?.pause()
            }

        }

        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            container.removeView(obj)
        }
    }

    override fun getCount() = banners.size


    /**
     * get banner id at index, if index is not valid, return -1;
     * @param index Int
     * @return Int
     */
    fun getBannerIdAt(index: Int): Int {
        // Because until excludes the size, with three banners index 3 gives -1 just as index -1
        // does.
        return if (index in 0 until banners.size) banners[index].id else -1
    }


}
