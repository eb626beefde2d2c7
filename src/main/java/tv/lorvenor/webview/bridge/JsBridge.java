/*
 * Connects a WebView page to native modules. The bridge registers itself as a JavaScript interface
 * and routes each page call by module name to a registered module. A callback id becomes a
 * callback that runs a script on the main thread to hand the result back to the page. The WebView
 * and the web API object are held weakly. release detaches the interface and releases the modules.
 */
package tv.lorvenor.webview.bridge;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import tv.athena.klog.api.KLog;
import tv.lorvenor.webview.api.IJsApiModule;
import tv.lorvenor.webview.api.IJsSupportWebApi;
import tv.lorvenor.webview.model.ResultData;
import tv.lorvenor.webview.util.JsonUtils;

public class JsBridge {

    private WeakReference<WebView> webViewRef;
    private WeakReference<IJsSupportWebApi> apiRef;
    private ApiModuleManager moduleManager;
    private Handler mainHandler;

    /**
     * @param webView 需要注册JavaScript Interface的webView, 不能传入null值
     * @param jsSupportWebApi 响应js的api接口对象，可以传入null值
     */
    @SuppressWarnings("all")
    public JsBridge(WebView webView, IJsSupportWebApi jsSupportWebApi) {
        moduleManager = new ApiModuleManager();
        // Bound to the main looper because WebView calls such as loadUrl must run on the UI
        // thread, while invoke runs on a WebView background thread.
        mainHandler = new Handler(Looper.getMainLooper());

        if (webView != null) {
            webViewRef = new WeakReference<WebView>(webView);
            webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
        }
        if (jsSupportWebApi != null) {
            apiRef = new WeakReference<IJsSupportWebApi>(jsSupportWebApi);
        }
    }

    /**
     * 注册响应JS调用的Module
     * @param module 提供服务的Module
     */
    public void registerModule(final IJsApiModule module) {
        moduleManager.registerModule(module);
    }

    /**
     * 页面onDestroy时主动释放
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void release() {
        if (webViewRef != null) {
            WebView web = webViewRef.get();
            // removeJavascriptInterface exists from API 11, and this check calls it only on levels
            // above that.
            if (web != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                web.removeJavascriptInterface(JS_INTERFACE_NAME);
            }
        }
        if (moduleManager != null) {
            moduleManager.releaseAll();
        }
    }

    /**
     * 唯一对外提供给JavaScript调用的接口，页面方法为AndroidJSInterfaceV2.invoke
     *
     * @param module 模块名，需要和JS中保持一致
     * @param name 方法名，需要和JS中保持一致
     * @param param 参数，为JSON格式
     * @param callbackId 回调Id
     * @return 执行结果
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String invoke(final String module, final String name, final String param, final String callbackId) {
        try {
            // An unknown module name, or a throw from the module, falls through to the failure
            // result below. The target passed on is null when no web API was given or it was
            // collected.
            IJsApiModule myModule = moduleManager.getModule(module);
            if (myModule != null) {
                IJsSupportWebApi target = null;
                if (apiRef != null) {
                    target = apiRef.get();
                }
                return myModule.invoke(name, param, createCallback(callbackId), target);
            }
        } catch (Throwable thr) {
            KLog.error("JavaScriptInterface", "invoke module = " + module + ", name = " + name + ", parameters = " + param + ", error happen e = " + thr, thr);
        }

        ResultData result = new ResultData(FAIL_CODE, "", "");
        return JsonUtils.toJson(result);
    }

    /**
     * 发送消息给web页
     *
     * @param method 调用JavaScript方法名
     * @param param 参数
     */
    private void sendToWeb(final String method, final String param) {
        if (webViewRef != null) {
            final WebView web = webViewRef.get();
            if (web != null) {
                // The WebView is read when the callback fires, not when it was created, so a
                // result arriving after the view is gone is dropped.
                mainHandler.post(() -> JsBridge.evaluateJs(method, param, web));
            }
        }
    }

    private static void evaluateJs(String method, String param, WebView web) {
        try {
            // param is inserted unquoted inside JSON.parse, so it must already be a script
            // expression. For method cb and param '{"code":0}', the page runs
            // invokeWebMethod('cb',JSON.parse('{"code":0}')). Script errors are only logged to the
            // console.
            String js = String.format(
                    "javascript:try{window.YYApiCore.invokeWebMethod('%s',JSON.parse(%s))}catch(e){if(console)console.log(e)}",
                    method, param);

            web.loadUrl(js);
        } catch (Exception e) {
            KLog.error("JavaScriptInterface", "", e);
        }
    }

    /**
     * 根据Js回调方法创建Native回调接口
     *
     * @param name JavaScript回调方法
     * @return 回调接口，name为空时返回null
     */
    private IJsApiModule.IJSCallback createCallback(final String name) {
        IJsApiModule.IJSCallback callback = null;
        // A null or empty id yields a null callback, so each module must check the callback before
        // using it.
        if (name != null && name.length() > 0) {
            callback = value -> sendToWeb(name, value);
        }
        return callback;
    }

    // 调用失败
    private static final int FAIL_CODE = -1;

    private static final String JS_INTERFACE_NAME = "AndroidJSInterfaceV2";
}
