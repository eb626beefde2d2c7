/*
 * init(Application) stores the application under every Context name here and also in RuntimeInfo
 * and AppRuntime. It then sets the names taken from the package and returns the single builder, so
 * the setters can be chained. init(boolean) spreads the debug flag to its names the same way.
 * Every Context getter returns the context field, so each reads null until init(Application) has
 * run.
 */
package tv.athena.util;

import android.app.Application;
import android.content.Context;

/**
 * The application and facts of this process, set once at start (BaseApplication) and read
 * everywhere; the several names are the ones the callers use.
 */
public final class AppContext {
    public static Application application;
    public static Context context;
    public static Context sAppContext;
    public static Context appContext;
    public static Context appCtx;
    public static String packageName;
    public static String processName;
    public static String authority;
    public static String appDirName;
    public static boolean isDebug;
    public static boolean isDebugMode;
    public static boolean isMainProcess;

    /**
     * The one instance init returns so that settings can be chained. It holds no state of its own,
     * and every setter writes the static fields.
     */
    private static final AppContext BUILDER = new AppContext();

    private AppContext() {
    }

    public static AppContext init(Application app) {
        application = app;
        context = app;
        sAppContext = app;
        appContext = app;
        appCtx = app;
        RuntimeInfo.sAppContext = app;
        AppRuntime.appContext = app;
        // packageName, authority and appDirName all start as the application's package name.
        setPackage(app.getPackageName());
        return BUILDER;
    }

    /**
     * Sets both debug flags and RuntimeInfo.sIsDebuggable. setDebuggable also goes through this
     * method.
     */
    public static void init(boolean debuggable) {
        isDebug = debuggable;
        isDebugMode = debuggable;
        RuntimeInfo.sIsDebuggable = debuggable;
    }

    private static void setPackage(String name) {
        packageName = name;
        authority = name;
        appDirName = name;
    }

    /**
     * Overwrites the three package-derived names together. This class has no way to set them one
     * by one.
     */
    public AppContext setPackageName(String name) {
        setPackage(name);
        return this;
    }

    public AppContext setProcessName(String name) {
        // Stored exactly as given. Nothing in this class works it out.
        processName = name;
        return this;
    }

    public AppContext setDebuggable(boolean debuggable) {
        init(debuggable);
        return this;
    }

    public AppContext setMainProcess(boolean mainProcess) {
        // isMainProcess stays false until this is called.
        isMainProcess = mainProcess;
        return this;
    }

    /**
     * These four getters all return the same field.
     */
    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context appContext() {
        return context;
    }

    public static Application application() {
        return application;
    }
}
