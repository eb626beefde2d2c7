/*
 * Holds one process-wide service channel in static fields and builds it on the first init call.
 * That call resolves the Environment, picks an endpoint mode and storage path, loads native
 * libraries, initialises the transport, creates the Channel and starts its connection. Later init
 * calls and getService just return the stored channel, so getService returns null until init has
 * run. logMessage sends text to Logcat before init and to the endpoint listener after it.
 */
package com.yy.platform.baseservice;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yy.platform.baseservice.env.DefaultEnvironment;
import com.yy.platform.baseservice.env.Endpoint;
import com.yy.platform.baseservice.env.Environment;
import com.yy.platform.baseservice.util.LibraryLoader;

/**
 * 业务服务入口，初始化并提供服务API访问
 */
public class YYServiceCore {

    private static YYServiceCore instance = new YYServiceCore();

    private static Context context;
    private static Environment config;
    private static Handler mainHandler;
    private static Channel channel;
    private static Endpoint.Listener callback;
    public static String logTag="YYSDK_NET";

    /**
     * Builds the Channel and registers it with the transport via newChannel, passing the network
     * value the new Channel reports.
     */
    private static Channel createChannel(long _appId,Endpoint.Listener _callback) {
        Channel service = new Channel(context,_appId, _callback);
        newChannel(service,service.getNetwork());
        return service;
    }

    public static synchronized ServiceApi getService() {
        return channel;
    }

    /**
     * Synchronized on the class together with getService, so getService cannot see the channel
     * before startConnect has been called.
     */
    public static synchronized ServiceApi init(Context _context, long _appId, String _appToken,Environment _config, Listeners.ChannelStatusListener listener) {

        // Only the first call does any work; afterwards every argument is ignored and the existing
        // channel is returned.
        if(channel == null) {

            context = _context;
            mainHandler = new Handler(Looper.getMainLooper());
            long pid = android.os.Process.myPid();

            int type = 3;
            String path = "";
            Endpoint.Listener endpointCallback = null;

            if (_config == null) {
                config = new DefaultEnvironment(context);
            } else {
                config = _config;
            }
            // Mode selection: an endpoint listener wins and gives type 1 with an empty path;
            // otherwise a non-empty endpoint id gives type 2 with the id as path; anything else
            // stays type 3.
            if (config.getEndpoint() != null) {
                //用户实现回调
                if (config.getEndpoint().getListener() != null) {
                    endpointCallback = config.getEndpoint().getListener();
                    type = 1;
                } else if (config.getEndpoint().getId() != null && !config.getEndpoint().getId().isEmpty()) {
                    path = config.getEndpoint().getId();
                    type = 2;
                }
            }

            // Type 3 builds the path from the app's private files directory plus
            // DefaultEnvironment.basePath.
            if (type==3) {
                path = context.getFilesDir().getAbsolutePath() + DefaultEnvironment.basePath;
            }

            String appName = "";
            if(config.getAppInfo()!=null && config.getAppInfo().getName()!=null){
                appName = config.getAppInfo().getName();
            }

            int channelType = 0;
            if (config.getAppInfo()!=null) {
                channelType = config.getAppInfo().getCode();
            }
            callback = endpointCallback;
            loadNativeLibraries(_context);
            // A null token becomes empty so getBytes cannot throw; getBytes uses the platform
            // default charset.
            if (_appToken==null) {
                _appToken = "";
            }
            // The dns flag is computed from the full app name, before the split below strips a
            // suffix or clears the name.
            initLibrary(instance, _appId, pid, _appToken.getBytes(), type, !appName.isEmpty(), path.getBytes());

            channel = createChannel(_appId, endpointCallback);

            String[] splitAddress;
            short net = 0;

            if (appName != null && !appName.isEmpty()) {
                // The name is split on a literal pipe. Traces: "svc" gives svc with net 0x41;
                // "svc|APTRANS" gives svc with 0x42; "svc|OTHER" clears the name and sets net 0;
                // "svc|" loses its trailing empty part and acts like "svc".
                splitAddress = appName.split("\\|");
                if (splitAddress.length >= 1) {
                    appName = splitAddress[0];
                    net = 0x41;
                }

                if (splitAddress.length >=2) {
                    appName = splitAddress[0];
                    if (splitAddress[1].equals("AP")) {
                        net = 0x41;
                    } else if (splitAddress[1].equals("APTRANS")) {
                        net = 0x42;
                    } else if (splitAddress[1].equals("LBSAP")) {
                        net = 0x43;
                    } else if (splitAddress[1].equals("LBSAPTRANS")) {
                        net = 0x44;
                    } else if (splitAddress[1].equals("HOSTAP")) {
                        net = 0x45;
                    } else if (splitAddress[1].equals("HOSTAPTRANS")) {
                        net = 0x46;
                    } else {
                        appName = "";
                        net = 0;
                    }
                }
            }

            channel.startConnect(net, appName, channelType, listener);
        }
        return channel;
    }

    // libyyservicesdk.so is not packaged: ServiceTransport stands in for these native calls.
    private static int initLibrary(Object obj, long appId, long pid, byte[] appkey, int mode,boolean dns, byte[] path) { return ServiceTransport.initLibrary(appId); }

    private static int newChannel(Channel channel, int network) { return ServiceTransport.newChannel(channel); }

    private static void loadNativeLibraries(Context context) {

        if(Build.VERSION.SDK_INT<=19){ //4.4 及以下额外加载gnustl_shared
            LibraryLoader.load(context, "gnustl_shared");
        }

        LibraryLoader.load(context, "YYAccessTransSDK");
        LibraryLoader.load(context, "yyservicesdk");
    }

    public static long increaseId() { return ServiceTransport.increaseId(); }

    public static int getInstId() { return ServiceTransport.getInstId(); }

    public static void logMessage(final String message) {
        // Before init there is no Handler, so the message goes straight to Logcat under logTag;
        // after init it is posted to the main thread and dropped if no endpoint listener was
        // configured.
        if (mainHandler == null) {
            Log.i(logTag,message);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onResult(message);
            }
        });
    }
}
