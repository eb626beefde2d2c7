/*
 * Builds the KTV room's top bar: an audience count, a close button, and the room name with a
 * rounded type tag in front of it. onViewCreated must run setupAudienceList before setupRoomInfo,
 * because setupRoomInfo uses audienceViewModel with !!. The count is first written from the view
 * model's audienceList and is then rewritten by the LiveData observer whenever the list changes.
 * Tapping the count opens the audience pop and refreshes the room's audience. Tapping close
 * minimizes the room and then finishes the activity.
 */
package tv.lorvenor.ktv.ui

import tv.athena.util.view.requireView
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import tv.athena.klog.api.KLog
import tv.athena.util.ActivityHelper
import tv.lorvenor.homeui.bean.Audience
import tv.lorvenor.ktv.KtvRoomActivity
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.span.RoundedTagSpan
import tv.lorvenor.ktv.viewmodel.AudienceViewModel
import tv.lorvenor.main.R

class TopBarFragment : BaseKtvRoomFragment() {

    /**
     * Obtained with ViewModelProviders.of on the activity, so fragments in the same activity share
     * one instance.
     */
    private var audienceViewModel: AudienceViewModel? = null
    private var roomNameText: SpannableString? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ktvroom_topbar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAudienceList()
        setupRoomInfo()
    }

    private fun setupAudienceList() {
        audienceViewModel = ViewModelProviders.of(activity!!).get(AudienceViewModel::class.java)
        KLog.i("BaseKtvRoomFragment", "observer audienceList has size : ${audienceViewModel?.getAudienceListLiveData()?.value?.size}")
        // The fragment itself is the lifecycle owner, so updates stop once the fragment is
        // destroyed.
        audienceViewModel?.getAudienceListLiveData()?.observe(this, object : Observer<List<Audience>> {
            override fun onChanged(audiences: List<Audience>?) {

                updateCount(audiences)

            }

            private fun updateCount(list: List<Audience>?) {
                // A null list is shown as 0.
                val listCount = list?.size ?: 0

                requireView().findViewById<TextView>(R.id.roomMemberEntrance).text = "${listCount}"
            }
        })
    }

    private fun setupRoomInfo() {
        KLog.i("BaseKtvRoomFragment", "audienceList has size : ${audienceViewModel!!.audienceList.size}")
        // Sets the count from audienceList right away. The observer registered earlier overwrites
        // it when the LiveData delivers a value.
        requireView().findViewById<TextView>(R.id.roomMemberEntrance).text = "${audienceViewModel!!.audienceList.size}"
        requireView().findViewById<TextView>(R.id.roomMemberEntrance).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? KtvRoomActivity)?.showAudiencePop(false)
                // The refresh still runs even when the activity is not a KtvRoomActivity and no
                // pop was shown.
                KtvRoomHolder.getRoom()?.refreshAudience()
            }
        })

        requireView().findViewById<ImageView>(R.id.top_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The room is minimized before the activity is finished.
                KtvRoomHolder.getRoom()?.minimizeRoom()
                // activity!! throws if the click arrives after the fragment is detached.
                ActivityHelper.finishActivity(activity!!)
            }
        })

        // roomType 0 and 1 pick a tag label. Any other value, or no room, gives an empty label,
        // so the span covers nothing.
        val roomType = KtvRoomHolder.getRoom()?.roomType
        val labelStr = when (roomType) {
            0 -> {
                getString(R.string.top_room_type_p)
            }

            1 -> {
                getString(R.string.top_room_type_public)
            }

            else -> {
                ""
            }
        }
        // Text is the label, a space, then roomName2. With no room the second part reads "null".
        roomNameText = SpannableString("$labelStr ${KtvRoomHolder.getRoom()?.roomName2}")
        // Both colours passed to the span are the same translucent white.
        val span = RoundedTagSpan(Color.parseColor("#77FFFFFF"), Color.parseColor("#77FFFFFF"), 2, 9f, 13f)
        // The span covers only the label characters. For example, a 2-character label gives the
        // range 0..2, so the space and the name stay unstyled.
        roomNameText?.setSpan(span, 0, labelStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.roomName).text = roomNameText
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
