/*
 * Arrival banner for a user entering the room. It shows a message with the nickname in colour and
 * the user's avatar, or a default portrait when there is no URL. The name and URL are kept in
 * fields, so updateUserInfo can be called before or after the view exists. onViewCreated redraws
 * from the stored values through the same refreshContent path.
 */
package tv.lorvenor.ktv.ui

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.widget.image.CircleImageView
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.main.R
import tv.lorvenor.utils.StringTruncator

class EntranceAnimFragment: BaseKtvRoomFragment() {
    /**
     * These stay null until onViewCreated, so refreshContent run earlier only updates nothing.
     */
    private var avatarView: CircleImageView? = null
    private var messageView: TextView? = null
    /**
     * Stored so that values passed in before the view exists still appear when onViewCreated calls
     * refreshContent.
     */
    private var nickName: String = ""
    private var avatarUrl: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_entrance_anim, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        avatarView = view.findViewById(R.id.entrance_avatar)
        messageView = view.findViewById(R.id.entrance_msg_tv)
        refreshContent()
    }

    private fun refreshContent(){
        // The name is shortened with a limit of 13 before it goes into the message and before the
        // span length is taken.
        val nickName = StringTruncator.truncateBytes(this.nickName, 13)
        val text = String.format(BasicConfig.getInstance().application.getString(R.string.screen_arrival_text), nickName)
        val spannableString = SpannableString(text)
        val color = Color.parseColor("#FDEB00")
        val span = ForegroundColorSpan(color)
        // The span colours the first nickName.length characters of the formatted text. It matches
        // the name only when the string resource puts the name first.
        spannableString.setSpan(span, 0, nickName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        messageView?.text = spannableString
        avatarView?.let {
            // An empty URL uses the default portrait. The service lookup throws if no
            // IImageService is registered.
            if (!TextUtils.isEmpty(avatarUrl)) {
                val service = ServiceLocator.getService<IImageService>(IImageService::class.java)!!
                service.loadUrl(avatarUrl, it)
            } else {
                it.setImageResource(R.drawable.default_portrait)
            }
        }
    }

    /**
     * Safe to call at any point in the lifecycle; the values are kept and shown at once if the
     * views exist.
     */
    fun updateUserInfo(nickName:String, avatarUrl:String){
        this.nickName = nickName
        this.avatarUrl = avatarUrl
        refreshContent()
    }

    /**
     * Lookups in onViewCreated call findViewById directly, so this cache only serves callers of
     * findCachedView.
     */
    private var viewCache6: HashMap<Int, View?>? = null

    override fun findCachedView(id: Int): View? {
        if (null == viewCache6) viewCache6 = HashMap()
        return viewCache6?.get(id) ?: view?.findViewById<View?>(id)?.apply {
            viewCache6?.put(id, this)
        }
    }

    override fun clearViewCache() {
        viewCache6?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
