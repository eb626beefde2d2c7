// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis, the maker's analytics SDK, not served by any
// registry). It sends nothing: every report becomes a Report kept in memory (the newest 1000), with the
// addition params of the delegates merged in, readable through getReports().
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.yy.hiidostatis.defs.listener.ActAdditionListener;
import com.yy.hiidostatis.defs.listener.HiidoSdkAdditionDelegate;
import com.yy.hiidostatis.defs.obj.Act;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HiidoSDK {
    private static final HiidoSDK INSTANCE = new HiidoSDK();
    private static final int MAX_REPORTS = 1000;

    public static class Options {
        public int behaviorSendThreshold = 10;
        public String testServer;
        public boolean isOpenCrashMonitor;
        public boolean isGp;
        public int businessType;
    }

    /** One kept report: its kind ("times", "content", "count", "returnCode", ...), id, and fields. */
    public static class Report {
        public final String kind;
        public final String id;
        public final long uid;
        public final Map<String, String> fields;

        Report(String kind, String id, long uid, Map<String, String> fields) {
            this.kind = kind;
            this.id = id;
            this.uid = uid;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return kind + ":" + id + fields;
        }
    }

    private final List<Report> reports = new ArrayList<>();
    private final List<ActAdditionListener> actAdditionListeners = new ArrayList<>();
    private Options options = new Options();
    private StatisOption statisOption;
    private OnStatisListener statisListener;
    private HiidoSdkAdditionDelegate additionDelegate;
    private Context context;
    private boolean lifecycleMonitored;

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public synchronized void setOptions(Options options) {
        this.options = options;
    }

    public synchronized Options getOptions() {
        return options;
    }

    public synchronized void appStartLaunchWithAppKey(Context context, StatisOption option, OnStatisListener listener) {
        this.context = context.getApplicationContext();
        this.statisOption = option;
        this.statisListener = listener;
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("appkey", option.getAppkey());
        fields.put("from", option.getFrom());
        fields.put("ver", option.getVer());
        record("launch", option.getAppId(), currentUid(), fields);
    }

    public synchronized StatisOption getStatisOption() {
        return statisOption;
    }

    public synchronized void addActAdditionListener(ActAdditionListener listener) {
        actAdditionListeners.add(listener);
    }

    public synchronized void setAdditionParamsDelegate(HiidoSdkAdditionDelegate delegate) {
        additionDelegate = delegate;
    }

    public synchronized void registerActivityLifecycleMonitor(Context context) {
        if (lifecycleMonitored || !(context.getApplicationContext() instanceof Application)) return;
        lifecycleMonitored = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        Map<String, String> fields = new LinkedHashMap<>();
                        fields.put("page", activity.getClass().getName());
                        record("page", "resume", currentUid(), fields);
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

                    @Override
                    public void onActivityStarted(Activity activity) { }

                    @Override
                    public void onActivityPaused(Activity activity) { }

                    @Override
                    public void onActivityStopped(Activity activity) { }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

                    @Override
                    public void onActivityDestroyed(Activity activity) { }
                });
    }

    public void reportStatisticContent(String act, StatisContent content) {
        record("content", act, currentUid(), new LinkedHashMap<>(content.getFields()));
    }

    public void reportStatisticContentTemporary(String act, StatisContent content) {
        record("content", act, currentUid(), new LinkedHashMap<>(content.getFields()));
    }

    public void reportTimesEvent(long uid, String eventId, String label) {
        reportTimesEvent(uid, eventId, label, null);
    }

    public void reportTimesEvent(long uid, String eventId, String label, Property property) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("label", label);
        if (property != null) fields.putAll(property.getValues());
        record("times", eventId, uid, fields);
    }

    public void reportCount(int sCode, String uri, String countName, long count) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("uri", uri);
        fields.put(countName, String.valueOf(count));
        record("count", String.valueOf(sCode), currentUid(), fields);
    }

    public void reportReturnCode(int sCode, String uri, long timeConsumption, String returnCode) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("uri", uri);
        fields.put("time", String.valueOf(timeConsumption));
        fields.put("code", returnCode);
        record("returnCode", String.valueOf(sCode), currentUid(), fields);
    }

    public void reportPushToken(String token) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("token", token);
        record("pushToken", "token", currentUid(), fields);
    }

    public String getHdid(Context context) {
        return DeviceProxy.getHdid(context);
    }

    public String getDeviceId(Context context) {
        return DeviceProxy.getHdid(context);
    }

    /** The kept reports, oldest first. */
    public synchronized List<Report> getReports() {
        return new ArrayList<>(reports);
    }

    private long currentUid() {
        OnStatisListener listener = statisListener;
        return listener == null ? 0 : listener.getCurrentUid();
    }

    private synchronized void record(String kind, String id, long uid, Map<String, String> fields) {
        Act act = new Act(kind);
        for (ActAdditionListener listener : actAdditionListeners) {
            Map<String, String> extra = listener.getAdditionParams(act);
            if (extra != null) fields.putAll(extra);
        }
        if (additionDelegate != null) {
            Map<String, String> extra = additionDelegate.getAdditionParams(act);
            if (extra != null) fields.putAll(extra);
        }
        reports.add(new Report(kind, id, uid, fields));
        if (reports.size() > MAX_REPORTS) reports.remove(0);
    }
}
