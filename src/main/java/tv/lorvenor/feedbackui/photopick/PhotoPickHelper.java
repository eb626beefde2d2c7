/*
 * Queries the device's image MediaStore for albums and photos and hands the results to a
 * PhotoLoadCallback. One lazily created shared instance keeps the last album list and the last
 * photo list. Each load clears and refills its list, and getPhotos returns that live list. Each
 * query runs through CursorLoader.loadInBackground on the calling thread. Only loadAllPhotos posts
 * its callback to the main thread; the other two loaders call back on the calling thread.
 */
package tv.lorvenor.feedbackui.photopick;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.athena.klog.api.KLog;
import tv.athena.util.file.FileUtils;

/**
 * 本地相片查找，保存帮助类
 */
public class PhotoPickHelper {
    private static final String TAG = "PhotoPickHelper";

    private static PhotoPickHelper instance;

    //所有相册
    private List<AlbumInfo> albums = new ArrayList<>();
    //当前文件夹下的所有图片
    private List<PhotoInfo> photos = new ArrayList<>();

    private PhotoPickHelper() {

    }

    /**
     * Returns the single instance, creating it inside a class lock the first time it is found
     * null.
     */
    public static PhotoPickHelper getInstance() {
        if (instance == null) {
            synchronized (PhotoPickHelper.class) {
                if (instance == null) {
                    instance = new PhotoPickHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Load albums using CursorLoader
     *
     * @param context  手机上下文变量
     * @param callback 本地相册查找回调
     */
    public void loadAlbums(final Context context, final PhotoLoadCallback callback) {
        final List<AlbumInfo> tmpList = new ArrayList<>();

        // The fourth column is the aggregate count(_id). It has no plain column name, so it is
        // read by position 3 below.
        final String[] cols = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                "count(" + MediaStore.Files.FileColumns._ID + ")",
                MediaStore.Images.ImageColumns.DATA
        };

        // The selection text closes the parenthesis the provider places around a WHERE clause and
        // adds a GROUP BY on bucket id. Each row is then one album: a representative row's id,
        // name and path, plus that bucket's image count.
        Cursor cursor = new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, " 1=1 ) group by (" + MediaStore.Images.ImageColumns.BUCKET_ID, null, null).loadInBackground();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String folder = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                int count = cursor.getInt(3);
                String image = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                String bucketId = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                int imageId = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));

                AlbumInfo albumInfo = new AlbumInfo();
                albumInfo.folder = folder;
                albumInfo.count = count;
                albumInfo.image = image;
                albumInfo.bucketId = bucketId;
                albumInfo.imageId = imageId;
                tmpList.add(albumInfo);

                KLog.verbose(TAG, "devuser, id = " + imageId);
                KLog.verbose(TAG, "devuser, AlbumInfo = " + albumInfo);
            }

            //Release cursor
            if (cursor.isClosed() == false) {
                cursor.close();
            }
        }
        try {
            // Sort order: Camera (or its other listed name) first, then DCIM, then Screenshots (or
            // its other listed name), then the rest by collation of their trimmed lower-case
            // names. Names are trimmed before matching, and the English names ignore case. For
            // example, Screenshots, b, Camera, DCIM, a sorts to Camera, DCIM, Screenshots, a, b.
            // Any exception, such as from a null folder name, is logged, and the list keeps
            // whatever order the sort left.
            Collections.sort(tmpList, new Comparator<Object>() {

                @Override
                public int compare(Object a, Object b) {
                    return compareAlbums((AlbumInfo) a, (AlbumInfo) b);
                }

                private int compareAlbums(AlbumInfo a, AlbumInfo b) {
                    if (a.folder.trim().equalsIgnoreCase("Camera") || a.folder.trim().equals("相机")) {
                        return (b.folder.trim().equalsIgnoreCase("Camera") || b.folder.trim().equals("相机")) ? 0 : -1;
                    } else if (b.folder.trim().equalsIgnoreCase("Camera") || b.folder.trim().equals("相机")) {
                        return 1;
                    } else if (a.folder.trim().equalsIgnoreCase("DCIM")) {
                        return b.folder.trim().equalsIgnoreCase("DCIM") ? 0 : -1;
                    } else if (b.folder.trim().equalsIgnoreCase("DCIM")) {
                        return 1;
                    } else if (a.folder.trim().equalsIgnoreCase("Screenshots") || a.folder.trim().equals("截屏")) {
                        return (b.folder.trim().equalsIgnoreCase("Screenshots") || b.folder.trim().equals("截屏")) ? 0 : -1;
                    }
                    if (b.folder.trim().equalsIgnoreCase("Screenshots") || b.folder.trim().equals("截屏")) {
                        return 1;
                    }
                    Collator instance = Collator.getInstance();
                    CollationKey key1 = instance.getCollationKey(a.folder.trim().toLowerCase());
                    CollationKey key2 = instance.getCollationKey(b.folder.trim().toLowerCase());
                    return key1.compareTo(key2);
                }
            });
        } catch (Throwable throwable) {
            KLog.error(TAG, "queryLocalAlbum error", throwable);
        }
        // The field receives the entries while the callback receives tmpList itself, so a callback
        // that adds or removes items in its list does not change albums.
        albums.clear();
        albums.addAll(tmpList);
        callback.onAlbumsLoaded(tmpList);
    }

    /**
     * 拿所有相册下的图
     */
    public void loadAllPhotos(final Context context, final PhotoLoadCallback callback) {
        final List<PhotoInfo> tmpList = new ArrayList<>();

        final String[] cols = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION
        };

        // Rows are sorted by modification date in ascending order; the reverse below puts the
        // newest photo first.
        Cursor cursor = new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, null, null,
                MediaStore.Images.Media.DATE_MODIFIED).loadInBackground();

        if (null != cursor) {
            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));

                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.image = imagePath;
                // Rows whose file no longer exists on disk are dropped.
                if (FileUtils.exists(photoInfo.image)) {
                    tmpList.add(photoInfo);
                }
            }
            //Release cursor
            if (cursor.isClosed() == false) {
                cursor.close();
            }
        }
        photos.clear();
        Collections.reverse(tmpList);
        photos.addAll(tmpList);
        // This is the only loader that delivers its callback through the main-thread Handler.
        postToMainThread(new Runnable() {

            @Override
            public void run() {
                callback.onPhotosLoaded(tmpList);
            }
        });
    }

    /**
     * Posts to the main thread's Looper, whatever thread calls it.
     */
    private void postToMainThread(Runnable r) {
        // Creates a new Handler for each post; nothing is kept between calls.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * 加载指定相册下的图片
     */
    public void loadAlbumPhotos(final Context context, final String bucketId, final PhotoLoadCallback callback) {
        final List<PhotoInfo> tmpList = new ArrayList<PhotoInfo>();

        final String[] cols = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION
        };

        String sortOrder = "date_modified";

        // The bucket id is passed as a bound argument rather than spliced into the selection text.
        final String selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
        String[] selectionArgs = {String.valueOf(bucketId)};
        Cursor cursor = new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, selection, selectionArgs,
                sortOrder).loadInBackground();

        if (null != cursor) {
            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));

                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.image = imagePath;
                if (FileUtils.exists(photoInfo.image)) {
                    tmpList.add(photoInfo);
                }
                KLog.verbose(TAG, "devuser, PhotoInfo = " + photoInfo);
            }

            //Release cursor
            if (cursor.isClosed() == false) {
                cursor.close();
            }
        }
        // Same newest-first ordering as loadAllPhotos, but here the callback runs on the calling
        // thread.
        photos.clear();
        Collections.reverse(tmpList);
        photos.addAll(tmpList);
        callback.onPhotosLoaded(tmpList);
    }

    /**
     * Returns the helper's own list, which the next loadAllPhotos or loadAlbumPhotos call clears
     * and refills.
     */
    public List<PhotoInfo> getPhotos() {
        return photos;
    }

}
