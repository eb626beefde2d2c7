/*
 * Shows one image in a zoomable PhotoView, with the URL passed in as the url argument. Taps and
 * long presses on the image go to an optional ImageActionListener set by the owner. A link pattern
 * and a GIF test pick a load method. All three methods load the same URL through IImageService
 * with the same default drawable.
 */
package tv.lorvenor.feedbackui.photopick;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.regex.Pattern;

import tv.athena.core.service.locator.ServiceLocator;
import tv.athena.widget.photoview.PhotoView;
import tv.athena.widget.photoview.PhotoViewAttacher;
import tv.lorvenor.basesdk.kpi.IImageService;
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment;
import tv.lorvenor.feedbackui.ui.R;

/**
 * 大图预览
 */
public class GalleryImageDetailFragment extends LorvenorBaseFragment {

    private String imageUrl;
    private PhotoView photoView;
    private ImageActionListener listener;

    public static GalleryImageDetailFragment newInstance(String imageUrl) {
        final GalleryImageDetailFragment f = new GalleryImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle imageUrl stays null. isValidUrl rejects null, so the
        // placeholder path runs.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        photoView = v.findViewById(R.id.photo_container);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The listener is read when the tap happens, so one set after the view is created
                // still gets events.
                if (GalleryImageDetailFragment.this.listener != null) {
                    GalleryImageDetailFragment.this.listener.onPhotoTap();
                }
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (GalleryImageDetailFragment.this.listener != null) {
                    GalleryImageDetailFragment.this.listener.onImageLongPress();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        if (isValidUrl(imageUrl)) {
            if (isGifUrl(imageUrl)) {
                loadGifImage();
            } else {
                loadStaticImage();
            }
        } else {
            loadPlaceholderImage();
        }
        return v;

    }

    public void loadStaticImage() {
        ServiceLocator.getService(IImageService.class).loadUrl(imageUrl, photoView, R.drawable.icon_default_lorvenor);
    }

    public void loadPlaceholderImage() {
        ServiceLocator.getService(IImageService.class).loadUrl(imageUrl, photoView, R.drawable.icon_default_lorvenor);
    }

    public void loadGifImage() {
        ServiceLocator.getService(IImageService.class).loadUrl(imageUrl, photoView, R.drawable.icon_default_lorvenor);
    }

    public void setImageActionListener(ImageActionListener listener) {
        this.listener = listener;
    }

    /**
     * 判断是否是gif图的url
     */
    private static boolean isGifUrl(String url) {
        if (url == null || url.equals("")) {
            return false;
        }
        // A URL with .gif followed by any query string other than imageview is treated as a static
        // image.
        return url.endsWith(".gif") || url.contains(".gif?imageview");
    }

    /**
     * 链接匹配正则
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String regexpression = "^\\(?(http://|https://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|.]$";
        return Pattern.matches(regexpression, url);
    }

    /**
     * 图片大图预览的操作事件通知
     */
    public interface ImageActionListener {
        void onPhotoTap();

        void onImageLongPress();
    }
}
