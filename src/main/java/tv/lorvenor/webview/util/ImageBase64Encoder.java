/*
 * Turns image and video files into JSON objects pairing a Base64-encoded, downscaled picture under
 * "thumbnail" with the source path under "localFileName". encodeImages runs each path through
 * encodeImage with a 1280 by 720 target and joins the results into a JSON array string.
 * encodeImage and encodeThumbnail share one flow: read the image bounds, derive inSampleSize,
 * decode the sampled bitmap, compress it as JPEG or PNG by file extension and Base64-encode the
 * bytes. encodeVideoThumbnail takes a platform micro thumbnail of a video instead. Failures are
 * logged and give null, or "" for the array, rather than an exception.
 */
package tv.lorvenor.webview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;
import tv.athena.util.CollectionUtils;
import tv.athena.util.codec.Base64Util;

/**
 * Encode image file to Base64 format string
 */
public class ImageBase64Encoder {
    /**
     * Null or empty input returns "" at once; paths whose encoding fails come back null and are
     * skipped, so three paths with one unreadable file give a two-element array, and "" results
     * when none succeed.
     */
    public static String encodeImages(String[] imgPaths) {
        if (imgPaths == null || imgPaths.length <= 0) {
            return "";
        }
        JSONArray imgArray = new JSONArray();
        for (int i = 0; i < imgPaths.length; i++) {
            JSONObject jsonObject = encodeImage(imgPaths[i], 1280, 720);
            if (jsonObject != null) {
                imgArray.put(jsonObject);
            }
        }
        if (imgArray.length() > 0) {
            KLog.debug("handleImageToBase64JsonStr", "[handleImageToBase64JsonStr].imgSizes=" + imgArray.length());
            return imgArray.toString();
        } else {
            return "";
        }
    }

    public static JSONObject encodeImage(String imgPath, int reqw, int reqh) {
        JSONObject jsonObject = null;
        if (CollectionUtils.isEmpty(imgPath)) {
            KLog.warn("handleImageToBase64", "[handleImageToBase64].imgPath is null");
            return jsonObject;
        }
        Bitmap bitmap = null;
        ByteArrayOutputStream bitmapBytes = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
            // and outHeight; the bitmap assigned here is overwritten by the second decode.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(imgPath, options);
            options.inJustDecodeBounds = false;
            // A non-positive requested side gives ratio 1, otherwise integer division: 4000x3000
            // against 1280x720 gives 3 and 4, and the smaller 3 becomes inSampleSize; an 800x600
            // image gives 0 and 0, which Math.max raises to 1, so it decodes at full size.
            int widthRatio = reqw > 0 ? options.outWidth / reqw : 1;
            int heightRatio = reqh > 0 ? options.outHeight / reqh : 1;
            options.inSampleSize = Math.max(1, Math.min(widthRatio, heightRatio));
            KLog.debug("handleImageToBase64", "[handleImageToBase64].Img origin "
                    + " w=" + options.outWidth + ",h=" + options.outHeight
                    + ",reqw=" + reqw + ",reqh=" + reqh
                    + ",simple=" + options.inSampleSize
            );

            bitmapBytes = new ByteArrayOutputStream();
            // inSampleSize is set from the requested size, so this decodes a sampled-down image.
            bitmap = BitmapFactory.decodeFile(imgPath, options);
            // With no dot, lastIndexOf gives -1 and the pre-increment makes it 0, so the whole
            // path becomes the extension; a path ending in a dot leaves ext null. The check
            // ignores case, so "photo.JPG" is written as JPEG at quality 80 and everything else as
            // PNG.
            int lastDot = imgPath.lastIndexOf(".");
            String ext = null;
            if (++lastDot < imgPath.length()) {
                ext = imgPath.substring(lastDot, imgPath.length());
            }
            if (!CollectionUtils.isEmpty(ext) && (ext.equalsIgnoreCase("jpg")
                    || ext.equalsIgnoreCase("jpeg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bitmapBytes);
            } else {
                // PNG is lossless, so the quality argument has no effect on this branch.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, bitmapBytes);
            }
            byte[] btBmps = bitmapBytes.toByteArray();
            String base64Img = Base64Util.encodeToString(btBmps, 2);

            KLog.debug("handleImageToBase64", "[handleImageToBase64].Img now "
                    + " w=" + options.outWidth + ",h=" + options.outHeight
                    + ",inSampleSize=" + options.inSampleSize
                    + ",base64Img.size=" + base64Img.length()
                    + ",base64Img=" + base64Img.substring(0, 50)
            );

            jsonObject = new JSONObject();
            jsonObject.put("thumbnail", base64Img);
            jsonObject.put("localFileName", imgPath);
            bitmapBytes.close();
            bitmap.recycle();

        } catch (Throwable e) {
            if (bitmapBytes != null) {
                try {
                    bitmapBytes.flush();
                    bitmapBytes.close();
                } catch (IOException ee) {
                    KLog.error("handleImageToBase64", "[handleImageToBase64].IOException=", ee, new Object[0]);
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            KLog.error("handleImageToBase64", "[handleImageToBase64].e=" + e + ",imgs=" + imgPath, e, new Object[0]);

        }
        return jsonObject;
    }

    /**
     * Same flow as encodeImage, but aimed at a 96 pixel side, compressing at quality 100 and
     * choosing the format by a case-sensitive suffix check that needs no dot.
     */
    public static JSONObject encodeThumbnail(String imgPath) {
        JSONObject jsonObject = null;
        if (CollectionUtils.isEmpty(imgPath)) {
            KLog.warn("handleImgThumbnailToBase64", "[ReturnBase64ImgToWeb].imgPath is null");
            return jsonObject;
        }
        ByteArrayOutputStream bitmapBytes = null;
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(imgPath, options);
            options.inJustDecodeBounds = false;
            KLog.debug("handleImgThumbnailToBase64", "[ReturnBase64ImgToWeb].Img origin "
                    + " w=" + options.outWidth + ",h=" + options.outHeight);

            // Sample down by the smaller of the two ratios to a 96px target
            int widthRatio = options.outWidth / 96;
            int heightRatio = options.outHeight / 96;
            // Example: 1920x1080 gives 20 and 11, so 11 is kept; an image under 96 pixels on a
            // side gives 0, which the next line turns into 1.
            if (widthRatio >= heightRatio) {
                widthRatio = heightRatio;
            }
            options.inSampleSize = widthRatio > 0 ? widthRatio : 1;
            bitmapBytes = new ByteArrayOutputStream();
            bitmap = BitmapFactory.decodeFile(imgPath, options);
            // endsWith is case-sensitive, so "photo.JPG" is compressed as PNG here, unlike in
            // encodeImage.
            if (imgPath.endsWith("jpg") || imgPath.endsWith("jpeg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapBytes);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapBytes);
            }
            byte[] btBmps = bitmapBytes.toByteArray();
            String base64Img = Base64Util.encodeToString(btBmps, 2);

            KLog.debug("handleImgThumbnailToBase64", "[ReturnBase64ImgToWeb].Img now "
                    + " w=" + options.outWidth + ",h=" + options.outHeight
                    + ",inSampleSize=" + options.inSampleSize
                    + ",base64Img.size=" + base64Img.length()
                    + ",base64Img=" + base64Img.substring(0, 50)
            );

            jsonObject = new JSONObject();
            jsonObject.put("thumbnail", base64Img);
            jsonObject.put("localFileName", imgPath);
            bitmapBytes.close();
            bitmap.recycle();

        } catch (Throwable e) {

            if (bitmapBytes != null) {
                try {
                    bitmapBytes.flush();
                    bitmapBytes.close();
                } catch (IOException ee) {
                    KLog.error("WebViewFragment", "[handleThumbnailRetToWeb].IOException=" + ee.getMessage(), null, new Object[0]);
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }

            KLog.error("WebViewFragment", "[handleThumbnailRetToWeb] " + "error, " + "imgs=" + imgPath, e, new Object[0]);

        }
        return jsonObject;
    }

    /**
     * Uses the platform's micro-kind video thumbnail with no sampling and always writes PNG at
     * quality 100; when createVideoThumbnail yields null, the method returns null without
     * encoding.
     */
    public static JSONObject encodeVideoThumbnail(String videoPath) {
        if (CollectionUtils.isEmpty(videoPath)) {
            KLog.warn("WebViewFragment", "[ReturnBase64ImgToWeb].videoPath is null");
            return null;
        }
        Bitmap bitmap = null;
        ByteArrayOutputStream bitmapBytes = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
            if (bitmap == null) {
                return null;
            }
            JSONObject imgObject = new JSONObject();
            bitmapBytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapBytes);
            byte[] btBmps = bitmapBytes.toByteArray();
            String base64Img = Base64Util.encodeToString(btBmps, 2);
            imgObject.put("localFileName", videoPath);
            imgObject.put("thumbnail", base64Img);
            // The stream is closed and the bitmap recycled before returning, since the Base64
            // string already holds all the data.
            bitmapBytes.flush();
            bitmapBytes.close();
            bitmap.recycle();
            return imgObject;
        } catch (Throwable e) {
            KLog.error("WebViewFragment", "[handleVideoThumbnailRetToWeb] videoPath" + videoPath,
                    e, new Object[0]);
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (bitmapBytes != null) {
                try {
                    bitmapBytes.flush();
                    bitmapBytes.close();
                } catch (IOException ee) {
                    KLog.error("WebViewFragment", "[handleVideoThumbnailRetToWeb]", ee, new Object[0]);
                }
            }
        }
        return null;
    }

}
