/*
 * Takes the paths returned by the picture-taker activity and prepares each image on a background
 * AsyncTask. It then either returns the results at once or shows a preview to confirm. createView
 * must run first, because the task hides and shows its root view and fills the preview image. Each
 * image may be recompressed into a temp file; it is then copied into the app's image cache and
 * renamed after its size and MD5. Source files that FileUtils reports as temp files are queued in
 * tempFiles and deleted on confirm or cancel.
 */
package tv.lorvenor.feedbackui.photopick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.athena.klog.api.KLog;
import tv.athena.util.CollectionUtils;
import tv.lorvenor.basesdk.api.a.MD5Utils;
import tv.athena.util.file.FileUtils;
import tv.athena.util.image.ImageConfig;
import tv.athena.util.image.ImageUtils;
import tv.lorvenor.basesdk.api.BasicConfig;
import tv.lorvenor.feedbackui.ui.R;

/**
 * 处理拍照类的显示和响应控制
 */
public class TakePhotoController implements PictureTakerActivity.Controller {

    private static final String TAG = "TakePhotoController";

    private ImageView previewImage;
    private TextView okButton;
    private TextView titleView;
    private PictureTakerActivity activity;

    private View rootView;
    /**
     * Chooses the branch in resizeImages. When true, every non-GIF image is recompressed; when
     * false, only images reporting a rotation are.
     */
    boolean resizeEnabled = true;
    /**
     * Holds the paths from the last finished task; the ok button returns the first of them.
     */
    private String[] resultPaths;
    private List<File> tempFiles;

    public TakePhotoController(PictureTakerActivity activity, boolean resizeEnabled) {

        tempFiles = new ArrayList<>();
        this.activity = activity;
        this.resizeEnabled = resizeEnabled;
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.mn_im_take_photo, null);
        previewImage = (ImageView) rootView.findViewById(R.id.iv_photo);
        okButton = (TextView) rootView.findViewById(R.id.btn_ok);
        titleView = (TextView) rootView.findViewById(R.id.title);
        //设置监听
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //删除临时文件
                deleteTempFiles();
                if (resultPaths != null && resultPaths.length > 0) {
                    String path = resultPaths[0];
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent();
                        intent.putExtra("portrait_clip_key", path);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            }
        });

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
                activity.finish();
            }
        });
        return rootView;
    }


    /**
     * Works only after createView, since titleView is null before that. setOkText has the same
     * rule.
     */
    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    @Override
    public void onResult(String[] resultPaths, int mode) {
        // Each call starts a new task with its own mode. In onResizeFinished, the mode decides
        // whether to return the results at once or show a preview.
        new ResizeTask(mode).execute(resultPaths);
    }

    /**
     * Check if all image`s path exists and Bitmap files
     *
     * @param paths
     * @return
     */
    private boolean allImagesValid(String[] paths) {
        // Stops at the first path ImageUtils reports as invalid. An empty array counts as valid.
        boolean valid = true;
        for (int i = 0; i < paths.length; i++) {
            boolean status = ImageUtils.isValidImage(paths[i]);
            if (!status) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    public static boolean equalsNullSafe(String a, String b) {
        // Two nulls are equal and one null is unequal; otherwise String.equals decides.
        if (a == null || b == null) {
            return a == null && b == null;
        } else {
            return a.equals(b);
        }
    }

    /**
     * 从原文件拷贝到App的拍照目录下
     */
    private String copyFileToImageDir(final String srcFile) {
        //file's path in image dir
        String destFile = BasicConfig.getInstance().getCachedImagePath(srcFile);

        // The copy is skipped when source and destination normalize to the same path. If copying
        // fails, destFile falls back to the source, so the source file itself gets renamed below.
        if (!equalsNullSafe(FileUtils.normalizePath(srcFile), FileUtils.normalizePath(destFile))) {
            if (!FileUtils.copyFile(srcFile, destFile)) {
                //拷贝失败则使用原文件
                destFile = srcFile;
            }
        }

        File dest = new File(destFile);
        String md5 = buildFileSignature(dest.length(), destFile);
        KLog.debug(TAG, "copyFileToImageDir md5 = " + md5 + ";destPath = " + destFile);
        // The new name is size, a dash, the MD5, then the source extension, in the destination's
        // folder. For example, a 2048-byte file with digest H copied from a.jpg becomes
        // dir/2048-H.jpg. If the digest fails, the name is 2048-.jpg.
        String path = FileUtils.getParentDir(destFile) + File.separator + md5 + FileUtils.getExtension(srcFile);

        KLog.debug(TAG, "copyFileToImageDir path = ", path);
        dest.renameTo(new File(path));

        // The source, not the copy, is queued for deletion, and only when FileUtils reports it as
        // a temp file.
        if (FileUtils.isTempFile(activity, srcFile)) {
            tempFiles.add(new File(srcFile));
        }
        return path;
    }

    private String buildFileSignature(long length, String path) {
        String md5 = "";
        try {
            md5 = MD5Utils.getFileMd5(path);
        } catch (Exception e) {
            KLog.info(TAG, "get file [%s] md5 failed", path);
        }

        return length + "-" + md5;
    }

    /**
     * 删除拷贝图片的临时文件
     */
    private void deleteTempFiles() {
        for (File file : tempFiles) {
            file.delete();
        }
    }

    @Override
    public void onCancel() {
        // Deletes the queued temp files and sets the cancelled result without finishing; callers
        // finish the activity.
        deleteTempFiles();
        activity.setResult(Activity.RESULT_CANCELED);
    }

    private class ResizeTask extends AsyncTask<String[], Integer, String[]> {

        private int mode;

        ResizeTask(int mode) {
            this.mode = mode;
        }

        @SuppressWarnings("unused")
        protected String[] resizeImages(String[]... param) {
            String[] filePaths = param[0];

            // Check first
            String[] rP = null;
            // If any path is invalid, no image is processed and the task returns null.
            if (allImagesValid(filePaths)) {
                rP = new String[filePaths.length];
                for (int i = 0; i < filePaths.length; i++) {
                    String resultPath = filePaths[i];
                    String extension = FileUtils.getExtension(resultPath);
                    // GIF files skip recompression and go straight to the cache copy; the
                    // extension check ignores case.
                    if (extension != null && extension.equalsIgnoreCase(".gif")) {
                        //直接将图片拷到ImageDir下
                        resultPath = filePaths[i];
                    } else {
                        String path;
                        if (!resizeEnabled) {
                            // With resizing off, only an image reporting a rotation above 0 is
                            // copied to a temp file and recompressed at quality 85, in the default
                            // format and original size. Other images are used in place.
                            if (ImageUtils.getImageRotation(resultPath) > 0) {
                                String tmpName = "resize_" + System.currentTimeMillis()
                                        + "_" + i + FileUtils.getSuffix(resultPath);
                                File tmpFile = FileUtils.getTempFile(activity, tmpName);
                                path = tmpFile.getPath();
                                FileUtils.copyFile(resultPath, path);
                                ImageUtils.compressImage(path, true,
                                        new ImageConfig(ImageConfig.Format.DEFAULT, ImageConfig.Size.ORIGINAL), 85);
                            } else {
                                //目标文件
                                path = resultPath;
                            }
                        } else {
                            String tmpName = "resize_" + System.currentTimeMillis()
                                    + "_" + i + FileUtils.getSuffix(resultPath);
                            File tmpFile = FileUtils.getTempFile(activity, tmpName);
                            path = tmpFile.getPath();
                            FileUtils.copyFile(resultPath, path);

                            // PNG sources become WebP and all others JPEG. The check matches only
                            // the exact lower-case .png ending, so a .PNG file stays JPEG.
                            boolean shouldBeWebp = false;
                            if (!CollectionUtils.isEmpty(resultPath)) {
                                shouldBeWebp = resultPath.endsWith(".png");
                            }

                            ImageConfig options = shouldBeWebp
                                    ? new ImageConfig(ImageConfig.Format.WEBP, ImageConfig.Size.ORIGINAL)
                                    : new ImageConfig(ImageConfig.Format.JPEG, ImageConfig.Size.ORIGINAL);
                            // Bounds come from the original file. If either side exceeds 800,
                            // quality 60 is used, otherwise 85. For example, 1024x600 gives 60 and
                            // 800x800 gives 85.
                            Rect rect = ImageUtils.getImageBounds(resultPath);
                            if (rect.width() > 800 || rect.height() > 800) {
                                ImageUtils.compressImage(path, true, options, 60);
                            } else {
                                ImageUtils.compressImage(path, true, options, 85);
                            }
                        }
                        resultPath = path;
                    }
                    //拷贝到拍照目录下
                    resultPath = copyFileToImageDir(resultPath);
                    rP[i] = resultPath;
                }
            }
            return rP;
        }

        @Override
        protected String[] doInBackground(String[]... paths) {
            return resizeImages(paths);
        }

        @Override
        protected void onPreExecute() {
            // The root view stays invisible while images are processed; only the preview branch
            // shows it again.
            rootView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            onResizeFinished(strings);
        }

        protected void onResizeFinished(String[] resultPaths) {

            // Stored before branching so the ok button can read the paths in preview mode.
            TakePhotoController.this.resultPaths = resultPaths;
            // Mode 1 returns the first path wrapped in a one-element String array. An empty first
            // path gives a cancelled result, and a null or empty array sets no result before
            // finishing.
            if (mode == 1) {
                //返回单张图片
                deleteTempFiles();
                if (resultPaths != null && resultPaths.length > 0) {
                    String path = resultPaths[0];
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent();
                        intent.putExtra("portrait_clip_key", new String[]{path});
                        activity.setResult(Activity.RESULT_OK, intent);
                    } else {
                        activity.setResult(Activity.RESULT_CANCELED);
                    }
                }
                activity.finish();
            } else if (mode == 3) {
                //返回全部图片
                deleteTempFiles();
                // Mode 3 returns the whole array, or a cancelled result when it is null or empty.
                if (resultPaths != null && resultPaths.length > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("portrait_clip_key", resultPaths);
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    activity.setResult(Activity.RESULT_CANCELED);
                }
                activity.finish();
            } else {
                //显示预览
                if (resultPaths == null || resultPaths.length == 0) {
                    onCancel();
                    activity.finish();
                    return;
                }
                // Any other mode shows only the first image, decoded with the default sampled
                // config, and waits for the ok or cancel button.
                Bitmap resultBmp = ImageUtils.decodeSampledBitmapFile(resultPaths[0], ImageConfig.Presets.defaultConfig(), true);
                previewImage.setImageBitmap(resultBmp);
                rootView.setVisibility(View.VISIBLE);
            }
        }
    }

}
