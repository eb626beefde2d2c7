/*
 * Shows a full-screen dialog with the current room owner's nickname and avatar, and its close
 * button dismisses the dialog and finishes the hosting activity. showReport attaches it to an
 * activity's fragment manager. onCreate sets the style and registers with EventBus until
 * onDestroy. onViewCreated fills the views and then gets the view model. Taps outside the dialog
 * and back-key presses are kept from closing it.
 */
package tv.lorvenor.ktv.ui

import tv.athena.util.view.requireView
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.widget.image.CircleImageView
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.viewmodel.KtvRoomReportsViewModel
import tv.lorvenor.main.R

class KtvRoomReportsFragment : BaseDialogFragment() {

    private lateinit var viewModel: KtvRoomReportsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built, to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment)
        EventBus.register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setFullScreen()
        return inflater.inflate(R.layout.fragment_room_reports, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        initViewModel()
    }

    private fun initViewModel(){
        viewModel = ViewModelProviders.of(this).get(KtvRoomReportsViewModel::class.java)
    }

    private fun setupViews(view: View) {
        // With no room or no owner, both views keep their layout defaults.
        val ownerInfo = KtvRoomHolder.getRoom()?.ownerInfo
        ownerInfo?.let { user ->
            if (!TextUtils.isEmpty(user.nickName)) {
                // 昵称
                val nickName = requireView().findViewById<TextView>(R.id.nickName)
                nickName.text = user.nickName
            }

            // If no image service is registered, the avatar is not loaded.
            if (!TextUtils.isEmpty(user.avatarUrl)) {
                // 图片
                val iIamgeService =
                    ServiceLocator.getService(IImageService::class.java)
                iIamgeService?.run {
                    loadUrl(
                        user.avatarUrl ?: "",
                        requireView().findViewById<CircleImageView>(R.id.ownerAvatar)
                    )
                }
            }
        }

        // When the fragment is shown as a dialog, as showReport does, the dialog exists before the
        // view is created.
        val dlg = dialog!!
        dlg.setCanceledOnTouchOutside(false)
        if (dlg.window != null) {
            dlg.window!!.attributes.windowAnimations = R.style.CommonDialogAnimation
            // Back-key events pass through isBackKeyPressed. Returning true for the down event
            // consumes it before the dialog's own key handling.
            dlg.setOnKeyListener { dialog, keyCode, event ->
                isBackKeyPressed(dialog, keyCode, event)
            }


        }
        val iconClose = view.findViewById<ImageView>(R.id.icon_close)
        iconClose?.setOnClickListener {
            dlg.dismiss()
            // Closing the report also ends the activity, if one is attached.
            this.activity?.finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(this)
    }

    private fun isBackKeyPressed(dialog: DialogInterface, keyCode: Int, ev: KeyEvent): Boolean {
        // Only the back-key down event is consumed. The up event and all other keys go on to the
        // dialog.
        return keyCode == KeyEvent.KEYCODE_BACK && ev.action == KeyEvent.ACTION_DOWN
    }

    /**
     * Gives the fragment an empty arguments bundle and shows it under a fixed tag. Any exception,
     * such as show being called after the activity's state was saved, is caught and printed, so
     * the report does not appear.
     */
    fun showReport(fragmentActivity: FragmentActivity) {
        KLog.info("BaseDialogFragment", "showKtvRoomReport")
        try {
            arguments = Bundle()
            val fragmentManager = fragmentActivity.supportFragmentManager
            this.show(fragmentManager, "KtvRoomReportsFragment")
        } catch (tr: Exception) {
            tr.printStackTrace()
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
