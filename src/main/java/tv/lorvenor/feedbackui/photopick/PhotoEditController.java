/*
 * Drives a single-image square crop screen inside the picture-taker activity. The activity calls
 * createView to build the layout, then onResult with the picked paths; onResult copies the first
 * image into a temp file and shows it in the crop view. The use button crops, saves the crop as a
 * new temp JPEG and returns that path. Retake and cancel discard the temp copy. tempImagePath is
 * the state these steps share, and it is cleared once the copy is deleted.
 */
package tv.lorvenor.feedbackui.photopick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.File;

import tv.athena.klog.api.KLog;
import tv.athena.util.CollectionUtils;
import tv.athena.util.TempNameUtils;
import tv.athena.util.file.FileUtils;
import tv.athena.util.image.ImageConfig;
import tv.athena.util.image.ImageUtils;
import tv.athena.widget.cropper.CropImageView;
import tv.lorvenor.feedbackui.ui.R;

/**
 * 单张图片编辑选择控制器
 */
public class PhotoEditController implements PictureTakerActivity.Controller {

    private static final String TAG = "PhotoEditController";

    //所属Activity
    private PictureTakerActivity activity;
    //裁切动作的ImageView
    private CropImageView cropView;
    //裁切图片路径
    private String tempImagePath;
    //是否可以编辑图片
    private boolean editable;

    public PhotoEditController(PictureTakerActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the flag and applies it at once if the view already exists. createView also applies
     * the stored value, so this may be called before or after the view is built.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (cropView != null) {
            cropView.setEnabled(editable);
        }
    }

    @Override
    public View createView() {
        View result = LayoutInflater.from(activity).inflate(R.layout.mn_im_photo_edit, null);
        cropView = (CropImageView) result.findViewById(R.id.photo_edit);
        cropView.setEnabled(editable);
        cropView.setFixedAspectRatio(true);
        result.findViewById(R.id.btn_use).setOnClickListener(okListener);
        result.findViewById(R.id.btn_retake).setOnClickListener(retakeListener);
        bindClick(result, R.id.btn_rotate, rotateListener);

        // Re-applies a 1:1 aspect ratio on every global layout pass of the inflated view, so the
        // crop frame stays square after each layout.
        result.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cropView.setAspectRatio(1, 1);
            }
        });
        return result;
    }

    /**
     * 按钮点击响应
     */
    private void bindClick(View v, int resId, View.OnClickListener len) {
        ImageView btnView = (ImageView) v.findViewById(resId);
        btnView.setOnClickListener(len);
    }

    private OnClickListener retakeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Lets the activity restart picking first, then removes the temp copy shown in the
            // crop view.
            activity.retake();
            deleteTempImage();
        }
    };

    /**
     * 完成裁切，保存图片
     */
    private OnClickListener okListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Result code 2 is returned both when cropping yields no bitmap and when cropping or
            // saving throws. In every path the activity is finished afterwards.
            try {
                Bitmap clipBmp = cropView.getCroppedImage();
                if (clipBmp != null) {
                    File file = FileUtils.getTempFile(activity, "photo_clip_temp" + TempNameUtils.uniqueSuffix() + ".jpg");
                    FileUtils.saveBitmap(clipBmp, file.getPath());
                    // The temp copy of the source is deleted only after the crop is saved. If
                    // saving throws, the copy stays in place.
                    deleteTempImage();
                    Intent intent = new Intent();
                    intent.putExtra("portrait_clip_key", file.getPath());
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    activity.setResult(2);
                }
            } catch (Exception e) {
                //保存出错
                KLog.error(TAG, "mOkClick", e);
                activity.setResult(2);
            }
            activity.finish();
        }
    };

    private OnClickListener rotateListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //旋转90度
            cropView.rotateImage(90);
        }
    };

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 将选中的图片拷贝为临时文件并显示在裁切控件中
     */
    @Override
    public void onResult(String[] resultPaths, int mode) {
        // Only the first path is used. An empty array leaves bmpPath null, so the check below
        // finishes the activity.
        String bmpPath = null;
        if (resultPaths.length > 0) {
            bmpPath = resultPaths[0];
        }

        KLog.info(TAG, "PhotoEditCtrl onresult, bmpPath = " + bmpPath);

        if (CollectionUtils.isEmpty(bmpPath) || bmpPath.lastIndexOf(".") == -1) {
            KLog.error(TAG, "onResult bmtppath is NULL", (Throwable) null);
            finishActivity();
            return;
        }

        // The copy keeps the source extension. For example, a source ending in .png gives a temp
        // name of bmp_temp_name, then a unique suffix, then .png.
        File tempFile = FileUtils.getTempFile(activity, "bmp_temp_name" + TempNameUtils.uniqueSuffix()
                + bmpPath.substring(bmpPath.lastIndexOf(".")));

        String targetFileAbsolutePath = tempFile.getAbsolutePath();
        boolean isSuccess = FileUtils.copyFile(bmpPath, targetFileAbsolutePath);
        if (isSuccess) {
            // The path is recorded before decoding, so after a decode failure deleteTempImage can
            // still find the copy.
            tempImagePath = targetFileAbsolutePath;

            Bitmap resultBmp = ImageUtils.decodeSampledBitmapFile(tempImagePath, ImageConfig.Presets.defaultConfig(), true);
            if (resultBmp == null) {
                KLog.error(TAG, "decodeSampledBitmapFile not successful, onResult bmpPath = " + bmpPath, (Throwable) null);
                finishActivity();
                return;
            }
            cropView.setImageBitmap(resultBmp);
        } else {
            KLog.error(TAG, "copy file not successful, onResult bmpPath = " + bmpPath, (Throwable) null);
            finishActivity();
            return;
        }
    }

    @Override
    public void onCancel() {
        // Discards the temp copy and reports cancellation, but does not finish the activity
        // itself.
        deleteTempImage();
        activity.setResult(Activity.RESULT_CANCELED);
    }

    public void deleteTempImage() {
        // Clearing the path after deleting makes repeated calls do nothing.
        if (tempImagePath != null) {
            KLog.debug(TAG, "deleteTempImage path=" + tempImagePath);
            FileUtils.deleteFile(tempImagePath);
            tempImagePath = null;
        }
    }
}
