/*
 * Holds string values by key in process memory and pushes each new value to the web-page callbacks
 * listening on that key. put stores the value, then calls every callback registered for that key.
 * addListener files a callback under its key and links it weakly to its page.
 * removeListenersOfClosedPages drops the callbacks whose page is gone, finishing or changing
 * configuration.
 */
package tv.lorvenor.webview.data;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.lorvenor.webview.api.IJsApiModule;
import tv.lorvenor.webview.api.IJsSupportWebApi;
import tv.lorvenor.webview.util.JsonUtils;

/**
 * The web pages' local cache: values by key, in memory for the life of the process, and the page
 * callbacks listening on a key, which are told each value put under it until their page closes.
 */
public class LocalWebCache implements DataModule.WebCache {

    /**
     * ConcurrentHashMap takes no null key or value, so a null key, or a null value in put, throws
     * NullPointerException.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();

    private final Map<String, List<IJsApiModule.IJSCallback>> listeners = new ConcurrentHashMap<>();

    private final Map<IJsApiModule.IJSCallback, WeakReference<IJsSupportWebApi>> pages = new ConcurrentHashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
        List<IJsApiModule.IJSCallback> callbacks = listeners.get(key);
        if (callbacks != null) {
            for (IJsApiModule.IJSCallback callback : callbacks) {
                // Each callback gets one argument: the value as JSON, passed through
                // escapeForSingleQuoted and wrapped in single quotes.
                callback.invokeCallback("'" + DataModule.escapeForSingleQuoted(JsonUtils.toJson(value)) + "'");
            }
        }
    }

    @Override
    public void addListener(String key, IJsApiModule.IJSCallback callback, IJsSupportWebApi page) {
        if (callback != null) {
            List<IJsApiModule.IJSCallback> callbacks = listeners.get(key);
            if (callbacks == null) {
                // Calling putIfAbsent and then reading the key again means that two threads adding
                // the first listener for a key both end up on the same list.
                listeners.putIfAbsent(key, new CopyOnWriteArrayList<>());
                callbacks = listeners.get(key);
            }
            callbacks.add(callback);
            pages.put(callback, new WeakReference<>(page));
        }
    }

    @Override
    public void removeListenersOfClosedPages() {
        for (Map.Entry<IJsApiModule.IJSCallback, WeakReference<IJsSupportWebApi>> entry : pages.entrySet()) {
            IJsSupportWebApi page = entry.getValue().get();
            if (page == null || page.getActivity().isFinishing() || page.getActivity().isChangingConfigurations()) {
                pages.remove(entry.getKey());
                for (List<IJsApiModule.IJSCallback> callbacks : listeners.values()) {
                    callbacks.remove(entry.getKey());
                }
            }
        }
    }
}
