/*
 * Answers page calls addressed to the data module. invoke matches the method name and forwards the
 * JSON param, optional callback and page object to one of the method objects held in fields. Each
 * method object returns a string and, when a callback exists, also pushes a result to the page.
 * Callback payloads end up inside JSON.parse on the page, so JSON text is wrapped in single
 * quotes, and some methods escape it first. Cache reads and writes, listener registration and
 * listener cleanup all go through the shared webCache instance.
 */
package tv.lorvenor.webview.data;

import android.text.TextUtils;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.auth.api.Account;
import tv.athena.auth.api.AccountManager;
import tv.athena.auth.api.AuthManager;
import tv.athena.core.service.locator.ServiceLocator;
import tv.athena.hiido.api.IHiidoService;
import tv.athena.klog.api.KLog;
import tv.athena.util.CollectionUtils;
import tv.athena.util.prefs.SharedPrefsCache;
import tv.lorvenor.webview.api.IJsApiModule;
import tv.lorvenor.webview.api.IJsSupportWebApi;
import tv.lorvenor.webview.model.ResultData;
import tv.lorvenor.webview.util.ImageBase64Encoder;
import tv.lorvenor.webview.util.JsonUtils;

public class DataModule implements IJsApiModule {

    /**
     * 本地缓存类
     */
    private DataModule.WebCache webCache = new LocalWebCache();

    public DataModule() {
        KLog.debug("DataModule", "init dataModule");
    }

    @Override
    @NotNull
    public String moduleName() {
        return "data";
    }

    @Override
    @NotNull
    public String invoke(@NotNull String name, @NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
        // Each name maps to one field. A name not listed here, or uploadFileToBS2, leaves the
        // result empty and never calls the callback, so the page gets an empty string and no
        // asynchronous answer.
        String result = "";
        if ("getImei".equals(name)) {
            result = getImeiMethod.invoke(param, callback, webApi);
        } else if ("getMac".equals(name)) {
            result = getMacMethod.invoke(param, callback, webApi);
        } else if ("isLogined".equals(name)) {
            result = isLoginedMethod.invoke(param, callback, webApi);
        } else if ("myUid".equals(name)) {
            result = myUidMethod.invoke(param, callback, webApi);
        } else if ("getLoginUserInfo".equals(name)) {
            result = loginUserInfoMethod.invoke(param, callback, webApi);
        } else if ("myImid".equals(name)) {
            result = myImidMethod.invoke(param, callback, webApi);
        }else if ("webTicket".equals(name)) {
            result = webTicketMethod.invoke(param, callback, webApi);
        } else if ("uploadFileToBS2".equals(name)) {
            // uploadFileToBS2 不做处理，返回空字符串
        } else if ("updateWebCache".equals(name)) {
            result = updateCacheMethod.invoke(param, callback, webApi);
        } else if ("getWebCache".equals(name)) {
            result = getCacheMethod.invoke(param, callback, webApi);
        } else if ("toThumbnailBase64".equals(name)) {
            result = thumbnailMethod.invoke(param, callback, webApi);
        }
        return result;
    }

    /**
     * Reached when the bridge releases all modules; it asks the shared cache to drop listeners
     * added by pages that have closed.
     */
    @Override
    public void release() {
        // 页面关闭时释放该页注册的监听
        webCache.removeListenersOfClosedPages();
    }

    /**
     * Storage contract behind the cache methods: string values by string key, plus listeners
     * registered under an event id together with the callback and page that added them, so they
     * can be removed per page.
     */
    public interface WebCache {
        String get(String key);

        void put(String key, String value);

        void addListener(String key, IJsApiModule.IJSCallback callback, IJsSupportWebApi page);

        void removeListenersOfClosedPages();
    }

    /**
     * 转义后可放入单引号包裹的脚本参数
     */
    static String escapeForSingleQuoted(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. The text it's becomes it\'s, and a single backslash becomes two,
        // so inside '...' the page reads back the original text.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 组装登录用户信息json
     */
    private String buildLoginUserInfo() {
        // Fields are put in the order uid, nickName, headerUrl. A JSONException is only printed,
        // so the JSON may lack later fields, but a string is still returned. Callers check the
        // login state first.
        JSONObject jsonObject = new JSONObject();
        Account account = AccountManager.getAccount();
        try {
            jsonObject.put("uid", account.getUserId());
            jsonObject.put("nickName", account.getName());
            jsonObject.put("headerUrl", account.getHeadUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private IJsApiModule.IJsApiMethod addEventListenerMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "addClientEventListener";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            KLog.info("DataModule", "marlow addClientEventListener");

            ResultData ret = new ResultData();

            try {
                // An empty param answers with the default ResultData and registers nothing.
                if (CollectionUtils.isEmpty(param)) {
                    return JsonUtils.toJson(ret);
                }
                JSONObject ctx = new JSONObject(param);

                // optInt gives 0 for a missing or non-numeric eventId, so only positive ids
                // register, keyed by their decimal text: {"eventId":12} registers under "12" with
                // this callback and page.
                int eventId = ctx.optInt("eventId");
                KLog.info("DataModule", "marlow addClientEventListener eventId=" + eventId);
                if (eventId > 0 && webCache != null) {
                    webCache.addListener(String.valueOf(eventId), callback, webApi);
                }
            } catch (Throwable thr) {
                KLog.error("DataModule", "stop invoke addClientEventListener,invalid context", thr);
                // Invalid JSON or a failing addListener reports code -1 instead of the default
                // result.
                ret = new ResultData(-1, "", null);
            }

            return JsonUtils.toJson(ret);
        }
    };

    /**
     * 将图片转为base64缩略图
     */
    private IJsApiModule.IJsApiMethod thumbnailMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "toThumbnailBase64";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            KLog.info("DataModule", "DataModule [toThumbnailBase64].param=" + param);

            // code stays -1 when an error is thrown and becomes 0 when parsing works but no image
            // was encoded; both cases end in the ResultData below.
            int code = -1;
            int type;
            String msg = "";
            try {
                JSONObject ctx = new JSONObject(param);
                // type selects the loop. Types 1 and 2 run the same encoding, while a missing or
                // other value encodes nothing and ends with code 0.
                type = ctx.optInt("type");
                // getJSONArray throws when uris is missing or not an array. That lands in the
                // catch with code -1 and the exception message.
                JSONArray jsonArray = ctx.getJSONArray("uris");
                // An empty uris array answers -1 through both the callback and the return value.
                if (jsonArray == null || jsonArray.length() == 0) {
                    if (callback != null) {
                        callback.invokeCallback("'" + JsonUtils.toJson(new ResultData(-1, "jsonArray is null", null)) + "'");
                    }
                    return JsonUtils.toJson(new ResultData(-1, "jsonArray is null", null));
                }
                JSONArray imgJsonArray = new JSONArray();
                switch (type) {
                    case 1:
                        // Each item's uri is encoded on its own, and items whose encoder returns
                        // null are skipped. With three uris and one failure, the array holds two
                        // entries.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String uri = jsonObject.optString("uri");
                            JSONObject imgJson = ImageBase64Encoder.encodeThumbnail(uri);
                            if (imgJson != null) {
                                imgJsonArray.put(imgJson);
                            }
                        }
                        break;
                    case 2:
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String uri = jsonObject.optString("uri");
                            JSONObject imgJson = ImageBase64Encoder.encodeThumbnail(uri);
                            if (imgJson != null) {
                                imgJsonArray.put(imgJson);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Success returns the bare image array rather than a ResultData, so the page must
                // tell the two shapes apart; the callback gets the same array in single quotes.
                if (imgJsonArray.length() > 0) {
                    KLog.info("DataModule", "toThumbnailBase64 [ReturnBase64ImgToWeb].imgSizes=" + imgJsonArray.length());
                    if (callback != null) {
                        callback.invokeCallback("'" + imgJsonArray.toString() + "'");
                    }
                    return imgJsonArray.toString();
                } else {
                    code = 0;
                }
            } catch (Throwable thr) {
                msg = thr.getMessage();
                KLog.error("DataModule", "[WebInterface].[DataModule].[toThumbnailBase64] error=" + msg, (Throwable) null);
            }

            ResultData result = new ResultData(code, msg, null);
            if (callback != null) {
                callback.invokeCallback("'" + JsonUtils.toJson(result) + "'");
            }
            return JsonUtils.toJson(result);
        }
    };

    /**
     * 获取H5页缓存数据
     */
    private IJsApiModule.IJsApiMethod getCacheMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "getWebCache";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            try {
                // With no cache or an empty param, the callback gets an empty array while the
                // return value is the JSON of an empty string. The catch below falls back to the
                // same pair.
                if (webCache == null || CollectionUtils.isEmpty(param)) {
                    if (callback != null) {
                        callback.invokeCallback("'[]'");
                    }
                    return JsonUtils.toJson("");
                }

                JSONObject ctx = new JSONObject(param);
                // optString reads the key field of the param object, so {"key":"score"} looks up
                // score.
                String result = webCache.get(ctx.optString("key"));
                KLog.info("DataModule", "[DataModule].getWebCache key=" + ctx.optString("key") + ",value=" + result);
                if (callback != null) {
                    // Cached values come from pages and may hold quotes or backslashes, so the
                    // JSON text is escaped before it is wrapped in single quotes for JSON.parse.
                    // The return value stays unescaped.
                    callback.invokeCallback("'" + escapeForSingleQuoted(JsonUtils.toJson(result)) + "'");
                }
                return JsonUtils.toJson(result);
            } catch (Throwable thr) {
                KLog.info("DataModule", "[getWebCache].error=" + thr);
            }
            if (callback != null) {
                callback.invokeCallback("'[]'");
            }
            return JsonUtils.toJson("");
        }
    };

    /**
     * 更新H5页缓存数据
     */
    private IJsApiModule.IJsApiMethod updateCacheMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "updateWebCache";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            int code = 0;
            String msg = "";
            try {
                // The whole param is parsed before any write, so malformed JSON stores nothing and
                // answers code -1 with the parse message.
                JSONObject crx = new JSONObject(param);
                Iterator<String> keys = crx.keys();
                String outer;
                if (keys != null) {
                    while (keys.hasNext()) {
                        outer = keys.next();
                        if (webCache != null) {
                            // Every top-level key is stored with optString of its value, so nested
                            // values are kept as their JSON text: {"a":1,"b":{"c":2}} stores a as
                            // 1 and b as {"c":2}.
                            webCache.put(outer, crx.optString(outer));
                        }
                    }
                }
            } catch (Throwable thr) {
                code = -1;
                msg = thr.getMessage();
                KLog.error("DataModule", "[WebInterface].[DataModule].[setWebCache] error=", thr);
            }
            // Both outcomes answer through the callback and the return with the same ResultData;
            // code 0 means every key was written.
            ResultData result = new ResultData(code, msg, null);
            if (callback != null) {
                callback.invokeCallback("'" + JsonUtils.toJson(result) + "'");
            }
            return JsonUtils.toJson(result);
        }
    };

    /**
     * 图片转为base64,宽高限制在 reqWidth*reqHeight 之内.
     */
    private IJsApiModule.IJsApiMethod convertImageMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "convertImageToBase64";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJsApiModule.IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            KLog.info("DataModule", "[convertImageToBase64].param=" + param);

            String msg = "jsonArray is null";
            int reqWidth = 0;
            int reqHeight = 0;
            try {
                JSONObject ctx = new JSONObject(param);
                reqWidth = ctx.optInt("reqWidth");
                reqHeight = ctx.optInt("reqHeight");
                // If either size is missing or 0, both reset to 800 by 600, so {"reqWidth":400}
                // still encodes at 800 by 600.
                if (reqWidth == 0 || reqHeight == 0) {
                    reqWidth = 800;
                    reqHeight = 600;
                }
                JSONArray jsonArray = ctx.getJSONArray("uris");
                // An empty uris array returns -1 at once. This method answers only through its
                // return value and never uses the callback.
                if (jsonArray == null || jsonArray.length() == 0) {
                    return JsonUtils.toJson(new ResultData(-1, "jsonArray is null", null));
                }
                JSONArray imgJsonArray = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String uri = jsonObject.optString("uri");
                    JSONObject imgJson = ImageBase64Encoder.encodeImage(uri, reqWidth, reqHeight);
                    if (imgJson != null) {
                        imgJsonArray.put(imgJson);
                    }

                }
                if (imgJsonArray.length() > 0) {
                    KLog.info("DataModule", "[convertImageToBase64].imgSizes=" + imgJsonArray.length());
                    return imgJsonArray.toString();
                }
            } catch (Throwable thr) {
                msg = thr.getMessage();
                KLog.error("DataModule", "[WebInterface].[DataModule].[convertImageToBase64] error=" + msg, (Throwable) null);
            }

            // Reached when nothing was encoded, keeping the initial message, or after an
            // exception, carrying its message; both return code -1.
            return JsonUtils.toJson(new ResultData(-1, msg, null));
        }
    };

    /**
     * 获取webTicket
     */
    private IJsApiModule.IJsApiMethod webTicketMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "webTicket";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            String webTicket = "";
            // A logged-out user gets an empty ticket, because the token is only requested when
            // logged in.
            if (AccountManager.isLoggedIn()) {
                webTicket = AuthManager.getAppToken("");
            }

            // The callback receives the ticket as a single-quoted JSON string. The return uses
            // JSONObject.quote, giving a quoted, escaped JSON string literal such as "abc".
            if (callback != null) {
                callback.invokeCallback("'" + JsonUtils.toJson(webTicket) + "'");
            }
            return JSONObject.quote(webTicket);
        }
    };

    private IJsApiModule.IJsApiMethod myUidMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "myUid";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            // The callback gets the bare number, which JSON.parse accepts as a number, so no
            // quotes are needed; the return is its decimal text.
            long uid = AccountManager.getUserId();
            if (callback != null) {
                callback.invokeCallback(JsonUtils.toJson(uid));
            }
            return String.valueOf(uid);
        }
    };

    private IJsApiModule.IJsApiMethod loginUserInfoMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "getLoginUserInfo";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {

            KLog.info("DataModule", "[getLoginUserInfo]");
            try {
                // The info JSON is built for the callback and built again for the return, each
                // after its own login check, so the two are produced independently.
                if (AccountManager.isLoggedIn()) {
                    String response = buildLoginUserInfo();
                    if (!TextUtils.isEmpty(response)) {
                        if (callback != null) {
                            KLog.debug("DataModule", "[currentLoginUserInfo] callback cache loginUserInfo=" + buildLoginUserInfo());
                            // Nickname and URL may contain quotes or backslashes, so the JSON is
                            // escaped before single-quoting.
                            callback.invokeCallback("'" + escapeForSingleQuoted(response) + "'");
                        }
                    }
                } else {
                    // Logged-out and failure cases both answer the callback with an empty object.
                    if (callback != null) {
                        callback.invokeCallback("'{}'");
                    }
                    KLog.info("DataModule", "[currentLoginUserInfo] not login !");
                }
            } catch (Throwable thr) {
                if (callback != null) {
                    callback.invokeCallback("'{}'");
                }
                KLog.error("DataModule", "get getLoginUserInfo throwable=", thr);
            }

            return AccountManager.isLoggedIn() ? buildLoginUserInfo() : "{}";
        }
    };

    private IJsApiModule.IJsApiMethod myImidMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "myImid";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            // Reads the same user id as myUid and answers in the same two forms.
            long uid = AccountManager.getUserId();
            if (callback != null) {
                callback.invokeCallback(JsonUtils.toJson(uid));
            }
            return String.valueOf(uid);
        }
    };

    private IJsApiModule.IJsApiMethod isLoginedMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "isLogined";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            // Sends bare true or false, which JSON.parse turns into a boolean on the page.
            if (callback != null) {
                callback.invokeCallback(String.valueOf(AccountManager.isLoggedIn()));
            }
            return String.valueOf(AccountManager.isLoggedIn());
        }
    };

    private IJsApiModule.IJsApiMethod getMacMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "getMac";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            // Reads the id from the service found through ServiceLocator. The callback gets it as
            // a single-quoted JSON string, and the return as plain JSON.
            String macAddress = ServiceLocator.getService(IHiidoService.class).getHdid();
            KLog.info("DataModule", "getMac=" + macAddress);

            if (callback != null) {
                callback.invokeCallback("'" + JsonUtils.toJson(macAddress) + "'");
            }
            return JsonUtils.toJson(macAddress);
        }
    };

    private IJsApiModule.IJsApiMethod getImeiMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "getImei";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            // Same service lookup and answer forms as getMac.
            String imei = ServiceLocator.getService(IHiidoService.class).getHdid();

            KLog.info("DataModule", "getImei " + imei);

            if (callback != null) {
                callback.invokeCallback("'" + JsonUtils.toJson(imei) + "'");
            }
            return JsonUtils.toJson(imei);
        }
    };

    /**
     * 从本地缓存读取H5页数据，未取到时返回"-1"
     */
    private IJsApiModule.IJsApiMethod getDiskDataMethod = new IJsApiModule.IJsApiMethod() {
        @Override
        public String methodName() {
            return "getWebDataFromDisk";
        }

        @Override
        @NotNull
        public String invoke(@NotNull String param, @Nullable IJSCallback callback, @NotNull IJsSupportWebApi webApi) {
            KLog.debug("DataModule", "getWebDataFromDisk", "param=" + param);
            if (param != null) {
                try {
                    String key = new JSONObject(param).optString("key");
                    if (key != null) {
                        // The value is read from the SharedPrefsCache singleton, and only a
                        // non-empty value is answered.
                        String value = SharedPrefsCache.getInstance().getString(key);
                        if (!TextUtils.isEmpty(value)) {
                            if (callback != null) {
                                callback.invokeCallback("'" + JsonUtils.toJson(value) + "'");
                            }
                            return JsonUtils.toJson(value);
                        }
                    }
                } catch (Exception e) {
                    KLog.error("DataModule", "getWebDataFromDisk error=", e);
                }
            }
            // A null param, an error, or a missing or empty value all answer the JSON of "-1"
            // through both callback and return.
            if (callback != null) {
                callback.invokeCallback("'" + JsonUtils.toJson("-1") + "'");
            }
            return JsonUtils.toJson("-1");
        }
    };

}
