/*
 * Holds process-wide app settings in one eagerly created singleton: the Application given to init,
 * a debuggable flag read from the installed package's flags, a logging switch, a log directory and
 * external-storage read/write state. init must run first, because the cache-directory, permission
 * and receiver code all go through the stored Application. Storage state is set up lazily on the
 * first isExternalReadable call, which also registers a broadcast receiver that refreshes it when
 * media is mounted or removed. The directory helpers choose between the external and internal
 * cache dirs, or build folders under a "Lorvenor" folder at the external storage root.
 */
package tv.lorvenor.basesdk.api;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;

import tv.athena.core.service.locator.ServiceLocator;
import tv.athena.klog.api.ILogService;
import tv.athena.klog.api.KLog;
import tv.athena.util.CollectionUtils;
import tv.athena.util.file.FileUtils;

/**
 * BasicConfig
 */
public class BasicConfig {


    private static BasicConfig instance = new BasicConfig();
    private boolean debuggable;
    private boolean loggingEnabled = false;

    private Application application;
    private File logDir;

    public static BasicConfig getInstance() {
        return instance;
    }

    /**
     * Stores the Application before refreshing the debuggable flag, because that lookup needs its
     * package manager and package name. Call this once before any path or storage method.
     */
    public void init(Application application) {
        this.application = application;
        refreshDebuggable();
    }

    public Application getApplication() {
        return application;
    }

    public Context getAppContext() {
        return application;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the installed ApplicationInfo. If the package lookup fails, the
     * error is logged and the current flag value is kept, which is false unless setDebuggable was
     * called.
     */
    private void checkDebuggableFlag() {
        PackageManager manager = application.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = manager.getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            KLog.error(BasicConfig.class.getSimpleName(), e.getMessage() + " " + e.getCause(), (Throwable) null);
        }
        if (appInfo != null) {
            setDebuggable((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    private void refreshDebuggable() {
        checkDebuggableFlag();
    }

    /**
     * Public, so callers can override the value derived from the package flags after init.
     */
    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    /**
     * Resolves dirPath inside the cache dir chosen by getCacheFile and creates it. logDir keeps
     * the new path even when mkdirs fails. Any exception, such as one from calling this before
     * init, is logged rather than thrown.
     */
    public void setLogDir(String dirPath) {
        try {
            logDir = getCacheFile(getApplication(), dirPath);
            if (!logDir.exists()) {
                boolean result = logDir.mkdirs();
                if (!result) {
                    KLog.error(BasicConfig.class.getSimpleName(), "Can't create log dir " + logDir, (Throwable) null);
                    return;
                }
            }
        } catch (Exception e) {
            KLog.error(BasicConfig.class.getSimpleName(), "Set log dir error", e);
        }
    }

    public File getLogDir() {
        return logDir;
    }

    /**
     * The first call sets up the storage state and registers the receiver as a side effect.
     */
    public boolean isExternalReadable() {
        ensureStorageState();
        return externalReadable;
    }

    /**
     * Ensure that the storage state is set at least once;
     */
    public synchronized void ensureStorageState() {
        // The synchronized method and this flag make setup run once. The flag is set even when
        // startWatchingExternalStorage returned early for a null application, so no later call
        // retries the registration.
        if (watchingStorage)
            return;
        updateExternalStorageState();
        startWatchingExternalStorage();
        watchingStorage = true;
    }

    BroadcastReceiver externalStorageReceiver;
    boolean externalReadable = false;
    boolean externalWritable = false;
    private volatile boolean watchingStorage = false;

    /**
     * 更新STORAGE_STATE_MEDIA 文件STATE
     */
    public synchronized void updateExternalStorageState() {
        // A mounted state gives read and write, a read-only mount gives read only, and every other
        // state clears both flags.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalReadable = externalWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalReadable = true;
            externalWritable = false;
        } else {
            // something else is wrong, use the cache.
            externalReadable = externalWritable = false;
        }
    }

    /**
     * 监听外部存储Storage 挂载/移除, 更新读写状态
     */
    public synchronized void startWatchingExternalStorage() {
        if (application == null) {
            KLog.error(BasicConfig.class.getSimpleName(), "mContext null when startWatchingExternalStorage", (Throwable) null);
            return;
        }
        // Each MEDIA_MOUNTED or MEDIA_REMOVED broadcast re-reads the state through the
        // synchronized updateExternalStorageState, so it takes the same lock as the other callers.
        externalStorageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                KLog.info("ExternalStorageReceiver", "Storage: " + intent.getData());
                updateExternalStorageState();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);

        // The receiver is registered on the Application context, so it stays bound to the process
        // lifetime.
        application.registerReceiver(externalStorageReceiver, filter);
    }

    /**
     * Return a file with the given name in a usable cache directory.
     */
    public File getCacheFile(Context context, String uniqueName) {
        return resolveCacheFile(context, false, uniqueName);
    }


    /**
     * Return a usable cache directory (external if available, internal otherwise).
     *
     * @param preferInternal Always return the internal cache directory
     * @param uniqueName     Name of the file inside the cache directory
     */
    public File resolveCacheFile(Context context, boolean preferInternal, String uniqueName) {
        // Choice order: preferInternal forces context.getCacheDir(). Otherwise the external cache
        // is used when storage is readable or not removable, falling back to internal if
        // getExternalCacheDir returns null. Removable, unreadable storage goes straight to
        // internal. Only a path is returned; nothing is created.
        File cacheDir;
        if (preferInternal) {
            cacheDir = context.getCacheDir();
        } else if (isExternalReadable() || !isStorageRemovable()) {
            cacheDir = getExternalCacheDir(context);
            if (cacheDir == null)
                cacheDir = context.getCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }


    /**
     * API9 判断存储 是否可移动
     */
    private boolean isStorageRemovable() {
        // Below API 9 the removable check is unavailable, so storage counts as removable and the
        // choice rests on the readable flag alone.
        if (Build.VERSION.SDK_INT >= 9) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    private File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    private boolean hasStoragePermission() {
        boolean havePermission = false;
        // Checks WRITE_EXTERNAL_STORAGE through the singleton's Application, so this too depends
        // on init having run.
        int perm = BasicConfig.getInstance().getApplication().checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (PackageManager.PERMISSION_GRANTED == perm) {
            havePermission = true;
        }
        return havePermission;
    }


    public String getOneKeyTunerPath() {
        // Builds the path from the log service's directory, not from the logDir set by setLogDir.
        // The file itself is not created.
        return String.format("%s/%s", ServiceLocator.getService(ILogService.class).getLogDir(), "oneKeyTuner.txt");
    }

    public String getAudioAlignPath() {
        return String.format("%s/%s", ServiceLocator.getService(ILogService.class).getLogDir(), "audioAlign.txt");
    }

    /**
     * @param dirType @link DIR_TYPE
     * @return target dir path, or null if it can't be created
     */
    @Nullable
    public String getLorvenorSubDir(@DIR_TYPE String dirType) {
        File fileSubDir = getLorvenorRootDir();
        if (null == fileSubDir) {
            return null;
        }
        // For example ".Image" gives "<external root>/Lorvenor/.Image".
        fileSubDir = new File(fileSubDir, dirType);
        // The mkdirs result is ignored; the second exists check decides whether null is returned.
        if (!fileSubDir.exists()) {
            fileSubDir.mkdirs();//createDir
        }
        if (!fileSubDir.exists()) {
            return null;
        }
        return fileSubDir.getAbsolutePath();
    }

    private File getLorvenorRootDir() {

        String sdState = "";
        try {
            sdState = Environment.getExternalStorageState();
        } catch (Exception e) {
            KLog.error("BasicConfig", "getLorvenorSdCardRootDir Error", e);
        }
        File targetDir = null;
        // Needs both a mounted card and write permission. Otherwise, or when the Lorvenor folder
        // can't be created, null is returned, and getLorvenorSubDir passes that null on.
        if (Environment.MEDIA_MOUNTED.equals(sdState) && hasStoragePermission()) { // 获取SDCARD目录
            String databackupdir = Environment.getExternalStorageDirectory().getAbsolutePath();
            String mediadir = databackupdir + File.separator + "Lorvenor";
            targetDir = new File(mediadir);
            boolean existdir = targetDir.exists();
            if (!existdir) {
                existdir = targetDir.mkdirs();
            }
            if (!existdir) {
                return null;
            }
        } else {
            KLog.info("BasicConfig", "getLorvenorSdCardRootDir Error externalStorageState=" + sdState);
            return null;
        }
        return targetDir;
    }

    public String getCachedImagePath(String url) {
        if (CollectionUtils.isEmpty(url)) {
            return url;
        }
        String fileName = url;
        int lastSeparator = url.lastIndexOf(File.separatorChar);
        if (lastSeparator != -1) {
            fileName = url.substring(lastSeparator + 1);
        }
        String targetDirPath = getImageDir();
        // Without an image dir the input is returned unchanged, so callers keep using the source.
        if (targetDirPath == null) {
            return url;
        }
        FileUtils.createDir(targetDirPath, true);
        // Plain concatenation works because getImageDir ends with a separator.
        fileName = targetDirPath + fileName;
        return fileName;
    }

    public String getImageDir() {
        String dirPath = getLorvenorSubDir(".Image");
        if (dirPath == null) {
            return null;
        }
        // getLorvenorSubDir creates only the .Image folder. The image subfolder is appended here
        // as a path with a trailing separator.
        dirPath = dirPath + "/image" + File.separator;
        return dirPath;
    }

    /**
     * Name of a sub directory under the Lorvenor root dir.
     */
    public @interface DIR_TYPE {
    }
}
