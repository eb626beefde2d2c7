/*
 * Feeds a RecyclerView of rooms. Incoming room lists are cut into rows of two, an optional follow
 * row is kept at index 0, and an ad row is inserted near the top when an ad location was found at
 * construction. updateFollowRow also switches the static layout mode of KtvItemDecoration, so the
 * decoration's column parity matches whether the follow row is present. onCreateViewHolder picks
 * the holder by row type, and clicks in room and follow holders go through onItemClickListener and
 * report an event. All state lives in the public items list, which each update mutates before
 * notifying the adapter.
 */
package tv.lorvenor.homeui.ktvlist

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.tv.lorvenor.hago.api.IHagoAdService
import com.tv.lorvenor.hago.bean.HagoAdConfig
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.athena.util.CollectionUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.util.DimenUtils
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.home.recyclerviewadapter.AdViewHolder
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo
import tv.lorvenor.homeui.ktvlist.data.KtvItem
import tv.lorvenor.homeui.ktvlist.data.RoomFollowInfo
import tv.lorvenor.homeui.widget.VerticalImageSpan

class KtvListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object ListConfig {
        val backgroundIds = arrayOf(
            R.drawable.ktv_list_bg1,
            R.drawable.ktv_list_bg2,
            R.drawable.ktv_list_bg3,
            R.drawable.ktv_list_bg4,
            R.drawable.ktv_list_bg5,
            R.drawable.ktv_list_bg6,
            R.drawable.ktv_list_bg7
        )

        /**
         * Loaded once from the application context when the companion is first used; the
         * two-argument overload needs API 21, so older devices use the one-argument call.
         */
        val singDrawable: Drawable = if (Build.VERSION.SDK_INT < 21) {
            AppContext.sAppContext.resources.getDrawable(R.drawable.icon_ktv_list_sing)
        } else {
            AppContext.sAppContext.resources.getDrawable(R.drawable.icon_ktv_list_sing, null)
        }
    }

    var onItemClickListener: ((roomInfo: BaseRoomInfo) -> Unit)? = null

    /**
     * Rows in display order: a follow row can only sit at index 0, followed by room pairs with an
     * ad row among them.
     */
    val items: MutableList<KtvItem> = mutableListOf()
    private var adLocation: HagoAdConfig.AdLocation? = null

    init {
        // Bounds must be set before the drawable is drawn inside an image span; the same shared
        // drawable is re-bounded by each adapter created.
        singDrawable.setBounds(0, 0, singDrawable.intrinsicWidth, singDrawable.intrinsicHeight)

        val adService = ServiceLocator.getService<IHagoAdService>(IHagoAdService::class.java)
        // Looked up once; if the service or ad info is missing this stays null and no ad row is
        // ever inserted.
        adLocation = adService?.getShowHagoAdInfo(5)
    }

    fun updateData(initLoad: Boolean, newData: List<BaseRoomInfo>) {
        // Captured before the list is cleared, so a follow row survives a full reload.
        val followRowItem = if (items.isEmpty()) null else items[0]

        val newItems = mutableListOf<KtvItem>()

        val count = newData.size
        var i = 0
        // Pairs rooms in order: 5 rooms give rows [0,1], [2,3], [4], so an odd count leaves a
        // one-room last row.
        while (i < count) {
            if (i + 1 < count) {
                newItems.add(KtvItem(KtvItem.getKtvType(), arrayOf(newData[i], newData[i + 1])))
            } else {
                newItems.add(KtvItem(KtvItem.getKtvType(), arrayOf(newData[i])))
            }
            i += 2
        }

        // A full reload also drops any existing ad row, which is then re-inserted below; without
        // initLoad the rows are appended as a further page.
        if (initLoad) {
            items.clear()
            if (followRowItem != null && followRowItem.type == KtvItem.getFollowType()) {
                items.add(0, followRowItem)
            }
        }

        items.addAll(newItems)

        // Inserts only when no ad row exists, so appending pages never adds a second one;
        // insertAdItem still needs at least three rows.
        if (items.none { it.type == KtvItem.getHagoAdType() }) {
            insertAdItem(adLocation)
        }
        // Full refresh after any notifyItemInserted from insertAdItem, so every row rebinds
        // anyway.
        notifyDataSetChanged()
    }

    fun updateFollowRow(list: List<RoomFollowInfo>?) {
        // layout mode 1: no follow row at the top, 2: follow row present
        KtvItemDecoration.setLayoutMode(if (CollectionUtils.isEmpty(list)) 1 else 2)
        val originRow = if (items.isEmpty()) null else items[0]

        if (originRow != null && originRow.type == KtvItem.getFollowType()) {
            // The old follow row is always removed first, so an empty or null list just removes
            // it.
            items.removeAt(0)
        }

        if (!CollectionUtils.isEmpty(list)) {
            items.add(0, KtvItem(KtvItem.getFollowType(), list!!))
        }
        notifyDataSetChanged()
    }

    fun insertAdItem(adLocation: HagoAdConfig.AdLocation?) {
        // Fewer than three rows means no ad. With a follow row and two room rows the ad goes to
        // index 2, between the room rows; without a follow row it goes to index 1, after the first
        // room row.
        if (adLocation != null && items.size >= 3) {
            if (items[0].type == KtvItem.getFollowType()) {
                items.add(2, KtvItem(KtvItem.getHagoAdType(), adLocation))
                notifyItemInserted(2)
            } else {
                items.add(1, KtvItem(KtvItem.getHagoAdType(), adLocation))
                notifyItemInserted(1)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == KtvItem.getFollowType() -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.ktv_list_follow_item, parent, false)
                FollowViewHolder(view).also {
                    // Reads onItemClickListener at click time, so a listener assigned after this
                    // holder was created still applies; only the room id is passed on.
                    it.listener = { roomFollow ->
                        onItemClickListener?.invoke(BaseRoomInfo(roomFollow.rid))

                        HiidoReporter.reportEvent(
                            "7014",
                            "0117",
                            mapOf(
                                "key1" to roomFollow.rid.toString(),
                                "key2" to if (roomFollow.type == 1) "1" else "2",
                                "key3" to "",
                                "key4" to roomFollow.followUser?.uid.toString()
                            )
                        )

                    }
                }
            }

            viewType == KtvItem.getHagoAdType() -> {
                val view = LayoutInflater.from(parent.context)?.inflate(R.layout.layout_hago_ad_item, parent, false)
                AdViewHolder(view).also {
                    // The ad config is bound once here at creation; onBindViewHolder does nothing
                    // for ad holders.
                    adLocation?.let { adInfo ->
                        it.bindConfig(adInfo)
                    }
                    it.setBorderRadius(DimenUtils.dpToPx(2F))
                }
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.ktv_list_item, parent, false)
                // Copies the listener's current value, so holders created before
                // onItemClickListener is assigned keep the earlier value, possibly null.
                KtvRoomViewHolder(view).also { it.listener = onItemClickListener }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions fall back to the room row type instead of throwing.
        return if (position < 0 || position > items.size - 1) {
            KtvItem.getKtvType()
        } else {
            items[position].type
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Holder class and row type are checked together, so a mismatched holder is left
        // unchanged.
        if (holder is KtvRoomViewHolder && item.type == KtvItem.getKtvType()) {
            holder.bind(item, position)
        } else if (holder is FollowViewHolder && item.type == KtvItem.getFollowType()) {
            holder.bind(item)
        }
    }

    /**
     * Shows one row of up to two rooms side by side; each half keeps its own room for its click
     * handler, and both share one click animation.
     */
    class KtvRoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val singText: TextView = itemView.findViewById(R.id.singTv)
        private val userNameView: TextView = itemView.findViewById(R.id.userName)
        private val userCountView: TextView = itemView.findViewById(R.id.userCount)
        private val userImageView: ImageView = itemView.findViewById(R.id.userImg)
        val leftLayout: View = itemView.findViewById(R.id.leftLayout)

        private val rightSingText: TextView = itemView.findViewById(R.id.rightSingTv)
        private val rightUserNameView: TextView = itemView.findViewById(R.id.rightUserName)
        private val rightUserCountView: TextView = itemView.findViewById(R.id.rightUserCount)
        private val rightUserImageView: ImageView = itemView.findViewById(R.id.rightUserImg)
        val rightLayout: View = itemView.findViewById(R.id.rightLayout)

        private var animatorSet: AnimatorSet? = null

        var listener: ((room: BaseRoomInfo) -> Unit)? = null

        var leftRoom: BaseRoomInfo? = null
            private set
        var rightRoom: BaseRoomInfo? = null
            private set

        init {
            // The scale animation runs even with no room bound; the listener and the event fire
            // only when a room is set.
            leftLayout.setOnClickListener {
                animateClick(leftLayout)
                leftRoom?.let {
                    listener?.invoke(it)

                    HiidoReporter.reportEvent(
                        "7014",
                        "0069",
                        mapOf(
                            "key1" to it.rid.toString(),
                            "key2" to "1",
                            "key3" to it.numOfUsers.toString()
                        )
                    )
                }
            }

            rightLayout.setOnClickListener {
                animateClick(rightLayout)
                rightRoom?.let {
                    listener?.invoke(it)

                    HiidoReporter.reportEvent(
                        "7014",
                        "0069",
                        mapOf(
                            "key1" to it.rid.toString(),
                            "key2" to "1",
                            "key3" to it.numOfUsers.toString()
                        )
                    )
                }
            }
        }

        fun bind(info: KtvItem, pos: Int) {
            // The background index comes from the adapter position, which also counts follow and
            // ad rows: pos 3 gives initPos 6, so left uses backgroundIds[6] and right uses
            // backgroundIds[0].
            val initPos = pos * 2
            // Data that is not an array, or an empty array, leaves the holder showing what it
            // showed before.
            val dataList = info.data as? Array<*> ?: return
            if (dataList.isNotEmpty()) {
                leftRoom = dataList[0] as BaseRoomInfo?
                leftRoom?.let {
                    bindRoom(it, singText, userNameView, userCountView, userImageView, leftLayout)
                }
                leftLayout.setBackgroundResource(backgroundIds[initPos % backgroundIds.size])

                if (dataList.size > 1) {
                    rightRoom = dataList[1] as BaseRoomInfo?
                    rightRoom?.let {
                        bindRoom(it, rightSingText, rightUserNameView, rightUserCountView, rightUserImageView, rightLayout)
                    }
                    rightLayout.visibility = View.VISIBLE
                    rightLayout.setBackgroundResource(backgroundIds[(initPos + 1) % backgroundIds.size])
                } else {
                    // INVISIBLE rather than GONE keeps the right half's space in the layout.
                    rightLayout.visibility = View.INVISIBLE
                }
            }
        }

        private fun bindRoom(roomInfo: BaseRoomInfo, singTv: TextView, userNameTv: TextView, userCountTv: TextView, userImage: ImageView, container: View) {
            // Precedence: a prebuilt singSpan, then the song name behind the sing icon, then the
            // room name.
            val singText = if (roomInfo.singSpan != null) {
                roomInfo.singSpan
            } else {
                if (!CollectionUtils.isEmpty(roomInfo.currentSingMv?.songName)) {
                    // the leading "0" is replaced by the sing icon
                    val spannableString = SpannableString("0${roomInfo.currentSingMv?.songName}")
                    // The span covers exactly index 0, the placeholder character.
                    spannableString.setSpan(VerticalImageSpan(singDrawable, VerticalImageSpan.alignCenter), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString
                } else {
                    roomInfo.name
                }
            }
            singTv.text = singText

            val userName = roomInfo.roomOwnerUserInfo?.nickName ?: ""
            userNameTv.text = userName

            userCountTv.text = roomInfo.numOfUsers.toString()

            ServiceLocator.getService<IImageService>(IImageService::class.java)?.let {
                it.loadUrl((roomInfo.roomOwnerUserInfo?.avatarUrl
                    ?: ""), userImage, R.drawable.default_portrait_rect)
            }

            // A recycled view can keep the scale of an interrupted click animation; this restores
            // full size on each bind.
            container.scaleX = 1f
            container.scaleY = 1f
        }

        private fun animateClick(target: View) {
            // One AnimatorSet per holder serves both halves, so clicking one half cancels the
            // other's running animation and leaves that view at its current scale until the next
            // bind.
            if (animatorSet?.isRunning == true) {
                animatorSet?.cancel()
            }

            // Shrinks to 90% and back within 100 ms, at constant speed.
            val scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1F, 0.9F, 1F).apply {
                duration = 100
                interpolator = LinearInterpolator()
            }
            val scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1F, 0.9F, 1F).apply {
                duration = 100
                interpolator = LinearInterpolator()
            }

            animatorSet = AnimatorSet()
            animatorSet?.apply {
                playTogether(scaleXAnimator, scaleYAnimator)
                duration = 100
                start()
            }
        }
    }

    /**
     * Hosts a horizontal nested list of followed rooms and forwards its item clicks outward.
     */
    class FollowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var listener: ((follow: RoomFollowInfo) -> Unit)? = null

        private val followRecycler: RecyclerView = itemView.findViewById(R.id.followRV)
        private val followAdapter: FollowListAdapter = FollowListAdapter()

        init {
            followRecycler.adapter = followAdapter
            followRecycler.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

            // Goes through listener read at click time, so the outer adapter can assign listener
            // after this init has run.
            followAdapter.itemClickListener = { follow ->
                listener?.invoke(follow)
            }
        }

        fun bind(info: KtvItem) {
            info.data.let {
                // Unchecked cast; updateFollowRow builds the follow row from the list it was
                // given.
                followAdapter.replaceData(it as List<RoomFollowInfo>)
            }
        }
    }
}
