/*
 * Hosts an album-picking flow in three containers: the list of all buckets, the images of one
 * bucket, and an image editor. On creation it reuses any fragments the fragment manager restored,
 * and on a fresh start it picks the first screen from the launching intent. Fragments call the
 * public show and hide methods to move between screens. The single-album and editor fragments are
 * recreated each time they are shown. The image list reaches them through a static setter that
 * onDestroy clears. The back key steps back from single album to bucket list and from editor to
 * single album; the cancel button only takes the first step.
 */
package tv.lorvenor.homeui.editor

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.KeyEvent

import java.lang.ref.SoftReference

import kotlinx.android.synthetic.main.activity_avatar_choose_album.*

import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.editor.imagebucket.ImageBucket

/**
 * 选择相册的页面
 */
class AvatarChooseAlbumActivity : AppCompatActivity() {

    companion object {
        /**
         * The intent extra and fragment argument key for the image path. showAvatarEdit also uses
         * it.
         */
        const val IMAGE_PATH = "IMAGE_PATH"
        /**
         * A boolean extra marking a camera image. It opens the editor first only when IMAGE_PATH
         * is also non-empty.
         */
        const val BITMAP_AFTER_TAKE_PHOTO = "BITMAP_AFTER_TAKE_PHOTO"
    }

    lateinit var mAllAlbumFragment: AllAlbumFragment
    /**
     * showSingleAlbum and showAvatarEdit replace these with new instances, so these fields always
     * refer to the latest fragment shown.
     */
    lateinit var mSingleAlbumFragment: SingleAlbumFragment
    lateinit var mAvatarEditFragment: AvatarEditFragment

    lateinit var allAlbumFragmentRef: SoftReference<AllAlbumFragment>

    /**
     * The container for the bucket list. The single album uses album_fragment_container_single
     * instead.
     */
    private var albumContainerId = R.id.album_fragment_container

    private var imageTargetContainerId = R.id.image_target_fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar_choose_album)
        setupCancelListener()
        initFragments()
    }

    private fun setupCancelListener() {
        cancelEntry.setOnClickListener {
            val fragment = mSingleAlbumFragment
            if (fragment.isVisible) {
                hideSingleAlbum()
                showAllAlbums()
            } else {
                onBackPressed()
            }
        }
    }

    private fun initFragments() {
        // After recreation, the manager restores fragments by container id. The as? casts yield
        // null when a container is empty or holds another type.
        val restoredAll = supportFragmentManager.findFragmentById(albumContainerId) as? AllAlbumFragment
        val restoredSingle = supportFragmentManager.findFragmentById(R.id.album_fragment_container_single) as? SingleAlbumFragment
        val restoredEdit = supportFragmentManager.findFragmentById(imageTargetContainerId) as? AvatarEditFragment
        mAllAlbumFragment = restoredAll ?: AllAlbumFragment()
        mSingleAlbumFragment = restoredSingle ?: SingleAlbumFragment()
        this.mAvatarEditFragment = restoredEdit ?: AvatarEditFragment()
        //AllAlbumFragment 做软引用管理
        allAlbumFragmentRef = SoftReference<AllAlbumFragment>(AllAlbumFragment())
        // A restored list or editor means the screens already exist, so the initial add or replace
        // is skipped to avoid putting a second fragment in the container.
        if (restoredAll != null || restoredEdit != null) {
            return
        }
        //用户拍照处理
        val getBitmapFromCamera = intent?.getBooleanExtra(BITMAP_AFTER_TAKE_PHOTO, false) ?: false
        val imagePath = if (intent != null) intent.getStringExtra(IMAGE_PATH) else null
        //拍照 显示图片编辑界面
        if (getBitmapFromCamera && !TextUtils.isEmpty(imagePath)) {
            val bundle = Bundle()
            bundle.putString(IMAGE_PATH, imagePath)
            bundle.putBoolean(BITMAP_AFTER_TAKE_PHOTO, true)
            mAvatarEditFragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                    .replace(imageTargetContainerId, mAvatarEditFragment)
                    .commit()
        } else {
            //初始化加载相册列表到 AllAlbumFragment
            supportFragmentManager.beginTransaction()
                    .add(albumContainerId, mAllAlbumFragment)
                    .commit()
        }
    }

    fun showAllAlbums() {
        // The add happens only when the fragment is not yet added, because adding an already added
        // fragment throws IllegalStateException.
        if (!mAllAlbumFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                    .add(albumContainerId, mAllAlbumFragment)
                    .commitAllowingStateLoss()
        }
        // The show is committed separately, so it also undoes an earlier hideAllAlbums on an
        // already added fragment.
        supportFragmentManager.beginTransaction()
                .show(mAllAlbumFragment)
                .commit()
    }

    fun hideAllAlbums() {
        supportFragmentManager.beginTransaction()
                .hide(mAllAlbumFragment)
                .commit()
    }

    fun showSingleAlbum(imageBucket: ImageBucket) {
        val bundle = Bundle()
        // The image list is passed through the static setter rather than the bundle, so the bundle
        // stays empty.
        SingleAlbumFragment.setImageList(imageBucket.imageList)
        // The old instance is removed before a fresh one is added, which keeps at most one
        // single-album fragment in its container.
        if (mSingleAlbumFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                    .remove(mSingleAlbumFragment)
                    .commit()
        }
        mSingleAlbumFragment = SingleAlbumFragment()
        mSingleAlbumFragment.arguments?.clear()
        mSingleAlbumFragment.arguments = bundle
        supportFragmentManager.beginTransaction()
                .add(R.id.album_fragment_container_single, mSingleAlbumFragment)
                .show(mSingleAlbumFragment)
                .commit()
        //设置标题
        bucket_name_title.text = imageBucket.bucketName
    }

    fun hideSingleAlbum() {
        supportFragmentManager.beginTransaction()
                .hide(mSingleAlbumFragment)
                .commitAllowingStateLoss()
    }

    /**
     * Follows the same pattern as showSingleAlbum: any previous editor is removed, and a new one
     * receives the path in its arguments.
     */
    fun showAvatarEdit(image: String) {
        val bundle = Bundle()
        bundle.putString(IMAGE_PATH, image)
        //如果当前界面已存在，直接删除
        if (mAvatarEditFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                    .remove(mAvatarEditFragment)
                    .commit()
        }
        mAvatarEditFragment = AvatarEditFragment()
        mAvatarEditFragment.arguments = bundle
        supportFragmentManager.beginTransaction()
                .add(imageTargetContainerId, mAvatarEditFragment)
                .show(mAvatarEditFragment)
                .commit()
    }

    fun setBucketTitle(string: String) {
        bucket_name_title.text = string
    }

    fun hideAvatarEdit() {
        supportFragmentManager.beginTransaction()
                .hide(mAvatarEditFragment)
                .commit()
    }

    fun showSingleAlbumFragment() {
        supportFragmentManager.beginTransaction()
                .show(mSingleAlbumFragment)
                .commit()
    }

    /**
     * The result extras are keyed mFilePath and headImageUrl and returned with RESULT_OK before
     * the activity finishes.
     */
    fun finishWithResult(mFilePath: String, headImageUrl: String) {
        val intent = Intent()
        intent.putExtra("mFilePath", mFilePath)
        intent.putExtra("headImageUrl", headImageUrl)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun setStatusBarColor(@ColorInt color: Int) {
        // Window.statusBarColor exists only from API 21, so on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (window != null) {
                window.statusBarColor = color
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This check runs first, so closing a visible single album takes priority over the
            // editor case.
            if (mSingleAlbumFragment.isVisible) {
                hideSingleAlbum()
                showAllAlbums()
                return true
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The editor steps back only when a single album was added. Otherwise the key falls
            // through to the default handling.
            if (mAvatarEditFragment.isVisible && mSingleAlbumFragment.isAdded) {
                hideAvatarEdit()
                showSingleAlbumFragment()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static image list so it does not outlive this activity.
        SingleAlbumFragment.setImageList(null)
    }
}
