/*
 * Lets the user edit their nickname and avatar and hands the saved values back to the caller.
 * onCreate reads the current nickname and avatar URL from the launching intent, shows them and
 * wires the listeners. Each nickname edit starts a server check, and handleNicknameCheck turns its
 * result into the save button's look and clickability and the underline colour. Saving posts the
 * field text and headImageUrl, and on success returns both through setResult. The avatar dialog
 * leads to camera or album screens, whose results come back through onActivityResult under request
 * codes 51 and 151.
 */
package tv.lorvenor.homeui.editor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_noizz_personal_edit.*
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.editor.api.EditorRepository
import tv.lorvenor.homeui.editor.dialog.AvatarChoosPhotoBottomDialog
import tv.lorvenor.homeui.editor.userInfo.userData.NicknameCheckScore
import tv.lorvenor.homeui.editor.userInfo.userData.RequestScore
import tv.lorvenor.homeui.editor.userInfo.userData.UserInfoWraper

/**
 * Registered as an ARouter route; callers are expected to supply the mNickname and headImageUrl
 * extras, and may supply extra_from.
 */
@Route(path = "/editor/PersonalEditActivity")
class PersonalEditActivity : LorvenorBaseActivity() {

    private var inputMethodManager: InputMethodManager? = null

    /**
     * Starts as the intent's mNickname; UserInfoObserver can overwrite it, but the edit field is
     * filled from it only once, in onCreate.
     */
    var nickname = ""

    /**
     * Sent with every save and returned to the caller as hdAvatarUrl; an album result (request
     * 151) replaces it.
     */
    var headImageUrl = ""

    /**
     * Set just before the avatar dialog is shown, so repeated taps on avatar or avatarEdit open no
     * second dialog while it stays true.
     */
    var avatarPickerOpen = false

    /**
     * Read from extra_from in onCreate, falling back to 0 when the extra is absent.
     */
    private var fromSource = 0

    companion object {
        private const val TAG = "PersonalEditActivity"

        @JvmStatic
        fun getTag(): String {
            return TAG
        }

        private const val PERMISSION_REQUEST_CODE = 51

        /**
         * The value 51 is the request code openCamera passes to startActivityForResult, and
         * onActivityResult matches it to continue into the album screen.
         */
        @JvmStatic
        fun getCaptureRequestCode(): Int {
            return PERMISSION_REQUEST_CODE
        }

        private const val EXTRA_FROM_KEY = "extra_from"
        private const val DEFAULT_ONE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noizz_personal_edit)

        fromSource = intent.getIntExtra(EXTRA_FROM_KEY, 0)

        nickname = intent.getStringExtra("mNickname")
        headImageUrl = intent.getStringExtra("headImageUrl")

        name.setText(nickname)

        val imageService = ServiceLocator.get(IImageService::class.java)
        // default_portrait is the placeholder drawable passed to loadUrl; the call is skipped when
        // no IImageService is registered.
        imageService?.loadUrl(headImageUrl, avatar, R.drawable.default_portrait)

        initViews()

    }

    fun initViews() {
        lineView.setBackgroundColor(Color.parseColor("#FFE0E0E0"))
        // A tap only saves when the network is up, the field has focus (isSelected mirrors focus)
        // and the text is not empty. The nickname check can also make the button unclickable, in
        // which case this listener never runs.
        saveEntry.setOnClickListener {
            HiidoReporter.reportEvent("7011", "0054", mapOf(Pair("key1", "7")))
            if (!NetworkUtil.instance.isNetworkAvailable(baseContext)) {
                ToastUtils.showText(getString(R.string.personal_edit_error_toast))
                return@setOnClickListener
            }
            if (saveEntry.isSelected) {
                val length = name.editableText.length
                if (length != 0)
                    saveProfile()
            }

        }

        backEntry.setOnClickListener {
            finishWithResult()
        }

        // avatarEdit and avatar share the same guarded dialog launch, so either view opens the
        // picker.
        avatarEdit.setOnClickListener {
            if (!avatarPickerOpen) {
                avatarPickerOpen = true
                AvatarChoosPhotoBottomDialog().show(supportFragmentManager, "AvatarChoosePhotoBottomDialog")
            }
        }

        avatar.setOnClickListener {
            if (!avatarPickerOpen) {
                avatarPickerOpen = true
                AvatarChoosPhotoBottomDialog().show(supportFragmentManager, "AvatarChoosePhotoBottomDialog")
            }
        }


        name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                KLog.log(TAG, "afterTextChanged")
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                KLog.log(TAG, "beforeTextChanged")
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                KLog.log(TAG, "onTextChanged")
                // An empty field runs no check and only resets the hint and the line colour. The
                // save button keeps whatever clickability the last check gave it.
                if (name.text.isNotEmpty()) {
                    // Every non-empty edit starts its own check, and each response is applied only
                    // if the field still holds the text it checked. An error is only logged, so save
                    // keeps the state it last had.
                    val checkedText = name.text.toString()
                    // The request runs on the io scheduler and is observed on the main thread,
                    // because handleNicknameCheck changes views.
                    EditorRepository.checkNickName(name.text.toString(), AuthManager.getAppToken("")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<NicknameCheckScore> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: NicknameCheckScore) {
                            if (checkedText == name.text.toString())
                                handleNicknameCheck(t)
                        }

                        override fun onError(e: Throwable) {
                            KLog.log(TAG, "nickname check error")
                        }

                    })

                } else {
                    nickname_check_score.visibility = View.INVISIBLE
                    lineView.setBackgroundColor(Color.parseColor("#FFE0E0E0"))
                }
            }
        })

        // Focus drives both cursor visibility and the selected state the save tap checks, so
        // saving only works while the name field is focused.
        name.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                name.isCursorVisible = hasFocus
                saveEntry.isSelected = hasFocus
            }
        }

        // Assigning the array replaces any filters set in the layout with this single
        // WordLimitInputFilter.
        name.filters = arrayOf<InputFilter>(WordLimitInputFilter(this, 30))
        name.requestFocus()

        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is requested only if requestFocus actually gave the field focus.
        if (name.isFocused)
            inputMethodManager?.showSoftInput(name, 0)

    }

    /**
     * Maps the two check flags onto four cases. Only unique=true with noSensitive=true makes save
     * clickable again with the normal background. Any sensitive result shows the illegal-name
     * toast and keeps nickname_check_score hidden. For example, unique=false with noSensitive=true
     * shows nickname_check_score with no toast. All three failing cases disable save, switch to
     * save_background_unique and colour the line #FFFF4A00.
     */
    private fun handleNicknameCheck(score: NicknameCheckScore) {
        if (score.data.unique && score.data.noSensitive) {
            nickname_check_score.visibility = View.INVISIBLE
            saveEntry.background = resources.getDrawable(R.drawable.save_background)
            saveEntry.isClickable = true
            lineView.setBackgroundColor(Color.parseColor("#FFE0E0E0"))
        } else {
            if (score.data.unique && !score.data.noSensitive) {
                ToastUtils.showFor(getString(R.string.username_illegal_remind), Toast.LENGTH_SHORT)
                nickname_check_score.visibility = View.INVISIBLE
                saveEntry.background = resources.getDrawable(R.drawable.save_background_unique)
                saveEntry.isClickable = false
                lineView.setBackgroundColor(Color.parseColor("#FFFF4A00"))
            } else if (!score.data.unique && score.data.noSensitive) {
                nickname_check_score.visibility = View.VISIBLE
                saveEntry.background = resources.getDrawable(R.drawable.save_background_unique)
                saveEntry.isClickable = false
                lineView.setBackgroundColor(Color.parseColor("#FFFF4A00"))
            } else {
                ToastUtils.showFor(getString(R.string.username_illegal_remind), Toast.LENGTH_SHORT)
                nickname_check_score.visibility = View.INVISIBLE
                saveEntry.background = resources.getDrawable(R.drawable.save_background_unique)
                saveEntry.isClickable = false
                lineView.setBackgroundColor(Color.parseColor("#FFFF4A00"))
            }
        }
    }


    /**
     * Sends the current field text rather than the nickname property, together with headImageUrl.
     * A failure shows the same toast as the offline case and leaves the screen open.
     */
    fun saveProfile() {
        EditorRepository.updateUserInfo(name.text.toString(), headImageUrl, AuthManager.getAppToken("")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<RequestScore> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: RequestScore) {
                handleRequestScore(t)
            }

            override fun onError(e: Throwable) {
                ToastUtils.showText(getString(R.string.personal_edit_error_toast))
                KLog.log(TAG, "update information error ${e?.cause}, ${e?.message}")
            }

        })

    }

    /**
     * Copies nickName and hdAvatarUrl from a UserInfoWraper into the activity, turning a null
     * avatar URL into an empty string. It loads the avatar only when the URL is not empty, and it
     * does not refresh the name field.
     */
    internal class UserInfoObserver(var activity: PersonalEditActivity) : Observer<UserInfoWraper> {
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: UserInfoWraper) {
            handleUserInfo(t)
        }

        override fun onError(e: Throwable) {
        }

        private fun handleUserInfo(wraper: UserInfoWraper) {
            val code = wraper.code
            val data = wraper.data
            activity.nickname = data.userInfo.nickName
            activity.headImageUrl = data.userInfo.hdAvatarUrl ?: ""
            if (activity.headImageUrl.isNotEmpty()) {
                val imageService = ServiceLocator.get(IImageService::class.java)
                imageService?.run {
                    this.loadUrl(activity.headImageUrl, activity.avatar)
                }
            }
        }
    }

    // 进入相册
    private fun openAlbum() {
        // IMAGE_PATH is the same cameraDirectory plus avatarFileName path that openCamera writes
        // the photo to, so the album screen receives the just-taken picture.
        val intent = Intent(this, AvatarChooseAlbumActivity::class.java)
        intent.putExtra("BITMAP_AFTER_TAKE_PHOTO", true)
        intent.putExtra("IMAGE_PATH", AvatarEditFragment.cameraDirectory + AvatarEditFragment.avatarFileName)
        startActivityForResult(intent, 151)
    }

    /**
     * Asks for both storage permissions and, once they are granted, opens the album screen with no
     * extras under request code 151. A denial does nothing.
     */
    fun checkStoragePermissionAndOpenAlbum() {
        requestPermissionsWithCallback(object : LorvenorBaseActivity.PermissionCallback {
            override fun noPermission() {

            }

            override fun hasPermission() {
                val intent = Intent(this@PersonalEditActivity, AvatarChooseAlbumActivity::class.java)
                startActivityForResult(intent, 151)


            }

        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    }

    /**
     * Results that are not RESULT_OK are ignored. Code 51 (camera) chains into openAlbum with the
     * captured file. For code 151, the local mFilePath is shown in the avatar while the returned
     * headImageUrl is what the next save sends.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PERMISSION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            openAlbum()
        } else if (requestCode == 151 && resultCode == Activity.RESULT_OK) {
            data?.let {
                val imagePath = data.getStringExtra("mFilePath")
                headImageUrl = data.getStringExtra("headImageUrl")
                imagePath?.run {
                    val imageService = ServiceLocator.get(IImageService::class.java)
                    imageService?.run {
                        this.loadUrl(imagePath, avatar)
                    }
                }
            }

        }
    }


    /**
     * Back behaves like backEntry: RESULT_OK with no data, so a caller can tell a save apart only
     * by the nickname and hdAvatarUrl extras.
     */
    override fun onBackPressed() {
        this.finishWithResult()
    }

    fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onLoginDialogDismissed() {
        finish()
    }

    fun openCamera() {
        requestPermissionsWithCallback(object : LorvenorBaseActivity.PermissionCallback {
            override fun noPermission() {

            }

            override fun hasPermission() {
                // Nothing is launched unless some activity can handle the capture intent.
                val intent = Intent("android.media.action.IMAGE_CAPTURE")
                if (intent.resolveActivity(packageManager) != null) {
                    // When cameraDirectory is null the intent still starts, but without
                    // EXTRA_OUTPUT.
                    AvatarEditFragment.cameraDirectory?.run {
                        val cameraFile = File(this + AvatarEditFragment.avatarFileName)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile))
                        else
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@PersonalEditActivity, (AppContext.authority + ".provider"), cameraFile))
                    }
                    startActivityForResult(intent, PersonalEditActivity.getCaptureRequestCode())
                }
            }

        }, Manifest.permission.CAMERA)
    }

    /**
     * Code 0 counts as success. The screen then finishes with RESULT_OK and returns the field text
     * and headImageUrl. Any other code only logs the message and leaves the screen open for
     * another try.
     */
    internal fun handleRequestScore(score: RequestScore) {
        val code = score.code
        val message = score.message
        if (code == 0) {
            ToastUtils.showText(getString(R.string.personal_edit_finish_toast))
            var data = Intent()
            data.putExtra("nickname", name.text.toString())
            data.putExtra("hdAvatarUrl", headImageUrl)
            setResult(Activity.RESULT_OK, data)
            this.finish()
        } else {
            KLog.log(TAG, message)
        }

    }

    /**
     * 键盘弹出时滚动根布局使 scrollAnchor 可见
     */
    private fun adjustScrollForKeyboard() {
        // Compares the root view height with the bottom of the visible frame. With root height
        // 2000 and rect.bottom 1200 the keypad is 800, which is more than 500, so the keyboard
        // counts as shown. With an anchor at y 1100 and height 200, diff is 100, so the root
        // scrolls up by 100.
        val rect = Rect()
        viewRoot.getWindowVisibleDisplayFrame(rect)

        val keypadHeight = viewRoot.rootView.height - rect.bottom

        // 键盘弹出
        if (keypadHeight > viewRoot.rootView.height / 4) {
            val bottom = IntArray(2)
            scrollAnchor.getLocationInWindow(bottom)
            val diff = bottom[1] + scrollAnchor.height - rect.bottom
            // scrollAnchor 的底部低于可见区域底部时才滚动
            if (diff > 0) {
                viewRoot.scrollTo(0, diff)
            }
        } else {
            // 键盘收起
            viewRoot.scrollTo(0, 0)
        }
    }

    /**
     * GlobalLayoutListener 用于监听布局发生变化事件
     */
    internal class KeyboardLayoutListener(private val activity: PersonalEditActivity) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Runs on every layout pass and holds a strong reference to the activity for as long as it
         * stays registered.
         */
        override fun onGlobalLayout() {
            activity.adjustScrollForKeyboard()
        }
    }
}
