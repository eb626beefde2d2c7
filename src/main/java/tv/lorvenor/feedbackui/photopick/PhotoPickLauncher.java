/*
 * Starts the picture-taker and preview activities for a result. The caller's options are packed
 * into intent extras under fixed string keys, which must match the keys the receiving activity
 * reads.
 */
package tv.lorvenor.feedbackui.photopick;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 照片选择模块的启动器
 */
public class PhotoPickLauncher {

    /**
     * 通过 Intent 启动照片选择的Activity
     * @param fromActivity IntentSrc
     * @param reqCode  请求标识码
     * @param method  选择类型
     * @param actStyle 获取图片的样式
     * @param selectedPath  选中的图片路径
     * @param pictureAmount  图片数目
     * @param pictureMaxSize  图片最大尺寸
     */
    public static void startPictureTaker(Activity fromActivity,
                                         int reqCode,
                                         int method,
                                         int actStyle,
                                         ArrayList<String> selectedPath,
                                         int pictureAmount,
                                         int pictureMaxSize) {
        // The result comes back to fromActivity's onActivityResult under reqCode. The
        // selected-path list is added only when it is non-null; otherwise that extra is absent
        // rather than null.
        Intent intent = new Intent(fromActivity, PictureTakerActivity.class);
        intent.putExtra("take_photo_method_key", method);
        intent.putExtra("act_style_key", actStyle);
        intent.putExtra("params_picture_amount", pictureAmount);
        intent.putExtra("params_picture_max_size", pictureMaxSize);
        if (null != selectedPath) {
            intent.putStringArrayListExtra("act_extra_key_selected", selectedPath);
        }
       fromActivity.startActivityForResult(intent, reqCode);
    }

    /**
     * 启动图片预览界面
     */
    public static void startPhotoPreview(
            Activity activity,
            ArrayList<String> photos,
            int pictureMaxSize,
            int requestCode
    ) {

        // The preview always opens with back navigation enabled and at position 0, the first photo
        // of the list. Its result returns under requestCode.
        Intent intent = new Intent(activity, PhotoUploadPreviewActivity.class);
        intent.putExtra("params_with_back_nav", true);

        intent.putExtra("params_preview_photos", photos);
        intent.putExtra("params_picture_max_size", pictureMaxSize);

        intent.putExtra("params_preview_position", 0);
        activity.startActivityForResult(intent, requestCode);

    }
}
