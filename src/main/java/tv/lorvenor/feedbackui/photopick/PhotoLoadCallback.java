package tv.lorvenor.feedbackui.photopick;

import java.util.List;

/**
 * 相册，相片加载监听
 */
public interface PhotoLoadCallback {
    /**
     * 加载图片成功
     */
    public void onPhotosLoaded(List<PhotoInfo> photos);
    /**
     * 加载相册成功
     */
    public void onAlbumsLoaded(List<AlbumInfo> albums);
}
