/*
 * Shows a bottom sheet that offers three choices for a new avatar: take a photo, pick from the
 * album, or cancel. onCreateDialog pins the window to the bottom with a slide animation style and
 * a transparent background. onStart stretches the window to full width, and onViewCreated wires
 * the three entries. Each entry clears avatarPickerOpen on the host PersonalEditActivity and
 * dismisses the sheet; the first two then ask the host to open the camera or the album.
 */
package tv.lorvenor.homeui.editor.dialog

import tv.athena.util.view.requireView
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.editor.PersonalEditActivity

class AvatarChoosPhotoBottomDialog : DialogFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.window?.let { window ->
      window.setGravity(Gravity.BOTTOM)
      window.setWindowAnimations(R.style.DialogAnimation)
      // A transparent window background lets the inflated layout's own shape and colour show in
      // place of the default dialog frame.
      window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    return dialog
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.avatar_choose_photo_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // 绑定点击事件
    bindClickListeners(view)
  }


  override fun onStart() {
    super.onStart()
    // 设置对话框的尺寸
    dialog?.window?.apply {
      setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      // 窗口外的触摸事件传递给后面的窗口
      val flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
      // Passing the same value as both mask and flags turns on only this flag and leaves the other
      // window flags untouched.
      setFlags(flags, flags)
    }
  }

  override fun onResume() {
    super.onResume()
  }
  private fun bindClickListeners(view: View) {
    // 绑定点击事件
    requireView().findViewById<TextView>(R.id.takePhotoEntry).setOnClickListener {
      // 拍照逻辑
      val activity = activity
      // Taps are ignored if the host is another activity. The sheet is dismissed with state loss
      // allowed, so a tap after the host has saved its state does not throw.
      if (activity is PersonalEditActivity) {
        dismissAllowingStateLoss()
        activity.avatarPickerOpen = false
        activity.openCamera()
      }
    }

    requireView().findViewById<TextView>(R.id.selectFromLibraryEntry).setOnClickListener {
      // 选择图库逻辑
      val activity = activity
      if (activity is PersonalEditActivity) {
        dismissAllowingStateLoss()
        activity.avatarPickerOpen = false
        activity.checkStoragePermissionAndOpenAlbum()
      }
    }

    requireView().findViewById<TextView>(R.id.cancelEntry).setOnClickListener {
      // 点击取消操作
      val abstractActivity = activity as PersonalEditActivity
      abstractActivity.avatarPickerOpen = false
      dismissAllowingStateLoss()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
