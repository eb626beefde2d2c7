/*
 * Answers JavaScript bridge queries about the device and app: network type, carrier, OS name and
 * version, app version, device name and an hdid from the service locator. invoke matches the
 * requested method name against ten fixed strings and delegates to one of ten anonymous
 * IJsApiMethod objects held in fields. Each handler computes its value, hands it to the callback
 * when one is supplied, and also returns it serialized through JsonUtils. The network and carrier
 * helpers read live state on every call, and the carrier helpers compare against the shared
 * operator string fields.
 */
package tv.lorvenor.webview.data;

import android.os.Build;

import com.google.gson.JsonNull;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import tv.athena.auth.api.AccountManager;
import tv.athena.core.service.locator.ServiceLocator;
import tv.athena.hiido.api.IHiidoService;
import tv.athena.klog.api.KLog;
import tv.athena.util.NetworkUtil;
import tv.athena.util.VersionUtil;
import tv.lorvenor.basesdk.api.BasicConfig;
import tv.lorvenor.webview.api.IJsApiModule;
import tv.lorvenor.webview.api.IJsSupportWebApi;
import tv.lorvenor.webview.model.ResultData;
import tv.lorvenor.webview.util.JsonUtils;

public class DeviceModule implements IJsApiModule {

    /**
     * The callback and the return value both get the type as a JSON string, not a number:
     * networkType 2 becomes "" + 2 = "2", which toJson writes as the text "2" with quotes.
     * networkType is called once for each use, so the two values can differ if the network changes
     * in between.
     */
    private IJsApiMethod networkStatusMethod = new IJsApiMethod() {
        @Override
        public String invoke(String msg, IJSCallback iJsCallback, IJsSupportWebApi iJsSupportWebView) {
            if (iJsCallback != null) {
                iJsCallback.invokeCallback(JsonUtils.toJson("" + networkType()));
            }
            return JsonUtils.toJson("" + networkType());
        }

        @Override
        public String methodName() {
            return "networkStatus";
        }
    };

    /**
     * Bundles every device field into one JSONObject and passes its JSON text through
     * JSONObject.quote, so the page receives a JSON string literal that holds the object text.
     */
    private IJsApiMethod deviceInfoMethod = new IJsApiMethod() {
        @Override
        public String invoke(String msg, IJSCallback iJsCallback, IJsSupportWebApi iJsSupportWebView) {

            try {
                JSONObject obj = new JSONObject();
                obj.put("uid", AccountManager.getUserId());
                // The hdid, network and carrier values are read fresh on each call, not cached.
                obj.put("hdid", ServiceLocator.getService(IHiidoService.class).getHdid());
                obj.put("system", "Android");
                obj.put("systemVersion", Build.VERSION.RELEASE);
                obj.put("appVersion", VersionUtil.of(BasicConfig.getInstance().getApplication()).getVersion());
                obj.put("networkStatus", networkType());
                obj.put("carrier", carrierCode());
                obj.put("carrierName", carrierName());
                obj.put("appVersion", VersionUtil.of(BasicConfig.getInstance().getApplication()).getVersion());
                KLog.info("DeviceModule", "web get app info:" + obj);
                if (iJsCallback != null) {
                    iJsCallback.invokeCallback(JSONObject.quote(obj.toString()));
                }
                return JSONObject.quote(obj.toString());
            } catch (Exception e) {
                KLog.error("DeviceModule", "deviceInfo error ", e,  new Object[0]);
                return JsonUtils.toJson(new JsonNull());
            }
        }

        @Override
        public String methodName() {
            return "device";
        }
    };

    /**
     * The callback gets the JSON-encoded version name wrapped in single quotes, so a name 2.0
     * reaches it as '"2.0"', while the return value has no single quotes.
     */
    private IJsApiMethod appVersionMethod = new IJsApiMethod() {
        @NotNull
        @Override
        public String invoke(@NotNull String s, @NotNull IJSCallback iJsCallback, @NotNull IJsSupportWebApi iJsSupportWebApi) {
            String versionName = VersionUtil.of(BasicConfig.getInstance().getApplication()).getVersionName();
            if (iJsCallback != null) {
                iJsCallback.invokeCallback("'" + JsonUtils.toJson(versionName) + "'");
            }
            return JsonUtils.toJson(versionName);
        }

        @Override
        public String methodName() {
            return "appVersion";
        }
    };

    /**
     * Reads the same getVersionName value as appVersionMethod and formats it the same way, with
     * single quotes only on the callback copy.
     */
    private IJsApiMethod appBuildMethod = new IJsApiMethod() {
        @NotNull
        @Override
        public String invoke(@NotNull String s, @NotNull IJSCallback iJsCallback, @NotNull IJsSupportWebApi iJsSupportWebView) {
            String appName = VersionUtil.of(BasicConfig.getInstance().getApplication()).getVersionName();
            if (iJsCallback != null) {
                iJsCallback.invokeCallback("'" + JsonUtils.toJson(appName) + "'");
            }
            return JsonUtils.toJson(appName);
        }

        @Override
        public String methodName() {
            return "appBuild";
        }
    };

    /**
     * Reports the fixed name Android, JSON-encoded, with single quotes on the callback copy only.
     */
    private IJsApiMethod systemNameMethod = new IJsApiMethod() {
        @NotNull
        @Override
        public String invoke(@NotNull String s, @NotNull IJSCallback iJsCallback, @NotNull IJsSupportWebApi iJsSupportWebView) {
            if (iJsCallback != null) {
                iJsCallback.invokeCallback("'" + JsonUtils.toJson("Android") + "'");
            }
            return JsonUtils.toJson("Android");
        }

        @Override
        public String methodName() {
            return "systemName";
        }
    };

    private IJsApiMethod systemVersionMethod = new IJsApiMethod() {
        @NotNull
        @Override
        public String invoke(@NotNull String s, @NotNull IJSCallback iJsCallback, @NotNull IJsSupportWebApi iJsSupportWebView) {
            if (iJsCallback != null) {
                iJsCallback.invokeCallback("'" + JsonUtils.toJson(android.os.Build.VERSION.RELEASE) + "'");
            }
            return JsonUtils.toJson(android.os.Build.VERSION.RELEASE);
        }

        @Override
        public String methodName() {
            return "systemVersion";
        }
    };

    /**
     * Reports Build.DEVICE, logging it at error level before answering.
     */
    private IJsApiMethod deviceNameMethod = new IJsApiMethod() {
        @NotNull
        @Override
        public String invoke(@NotNull String s, @NotNull IJSCallback iJsCallback, @NotNull IJsSupportWebApi iJsSupportWebApi) {
            KLog.errorMessage("DeviceModule", "shobal name=" + android.os.Build.DEVICE);
            if (iJsCallback != null) {
                iJsCallback.invokeCallback("'" + JsonUtils.toJson(android.os.Build.DEVICE) + "'");
            }
            return JsonUtils.toJson(android.os.Build.DEVICE);
        }

        @Override
        public String methodName() {
            return "deviceName";
        }
    };

    /**
     * Sends the numeric carrier code as a JSON string; operator "UNICOM" gives code 2, sent as the
     * quoted text "2".
     */
    private IJsApiMethod carrierMethod = new IJsApiMethod() {
        @NotNull
        @Override
        public String invoke(@NotNull String s, @NotNull IJSCallback iJsCallback, @NotNull IJsSupportWebApi iJsSupportWebView) {
            if (iJsCallback != null) {
                iJsCallback.invokeCallback("'" + JsonUtils.toJson("" + carrierCode()) + "'");
            }
            return JsonUtils.toJson("" + carrierCode());
        }

        @Override
        public String methodName() {
            return "carrier";
        }
    };

    private IJsApiMethod carrierNameMethod = new IJsApiMethod() {
        @NotNull
        @Override
        public String invoke(@NotNull String s, @NotNull IJSCallback iJsCallback, @NotNull IJsSupportWebApi iJsSupportWebView) {
            if (iJsCallback != null) {
                iJsCallback.invokeCallback("'" + JsonUtils.toJson(carrierName()) + "'");
            }
            return JsonUtils.toJson(carrierName());
        }

        @Override
        public String methodName() {
            return "carrierName";
        }
    };

    /**
     * The hdid is fetched from the service locator on every call.
     */
    private IJsApiMethod hdidMethod = new IJsApiMethod() {
        @NotNull
        @Override
        public String invoke(@NotNull String s, @NotNull IJSCallback iJsCallback, @NotNull IJsSupportWebApi iJsSupportWebView) {
            String hdid = ServiceLocator.getService(IHiidoService.class).getHdid();
            if (iJsCallback != null) {
                iJsCallback.invokeCallback("'" + JsonUtils.toJson(hdid) + "'");
            }
            return JsonUtils.toJson(hdid);
        }

        @Override
        public String methodName() {
            return "hdid";
        }
    };

    /**
     * Operator identifiers matched against NetworkUtil.getOperator by carrierName and carrierCode,
     * checked in the order CMCC, UNICOM, CTL.
     */
    private String cmccCode = "CMCC";
    private String telecomCode = "CTL";
    private String unicomCode = "UNICOM";
    private String unknownCarrier = "Unknown";

    /**
     * Dispatches by exact, case-sensitive comparison; the key for the full bundle is "deviceInfo",
     * while each other key equals the name its handler's methodName returns.
     */
    @Override
    public String invoke(String methodName, String jsonStr, IJSCallback jsCallback, IJsSupportWebApi iJsSupportWebView) {
        if ("deviceInfo".equals(methodName)) {
            return deviceInfoMethod.invoke(jsonStr, jsCallback, iJsSupportWebView);
        } else if ("networkStatus".equals(methodName)) {
            return networkStatusMethod.invoke(jsonStr, jsCallback, iJsSupportWebView);
        } else if ("appVersion".equals(methodName)) {
            return appVersionMethod.invoke(jsonStr, jsCallback, iJsSupportWebView);
        } else if ("appBuild".equals(methodName)) {
            return appBuildMethod.invoke(jsonStr, jsCallback, iJsSupportWebView);
        } else if ("systemName".equals(methodName)) {
            return systemNameMethod.invoke(jsonStr, jsCallback, iJsSupportWebView);
        } else if ("systemVersion".equals(methodName)) {
            return systemVersionMethod.invoke(jsonStr, jsCallback, iJsSupportWebView);
        } else if ("deviceName".equals(methodName)) {
            return deviceNameMethod.invoke(jsonStr, jsCallback, iJsSupportWebView);
        } else if ("carrier".equals(methodName)) {
            return carrierMethod.invoke(jsonStr, jsCallback, iJsSupportWebView);
        } else if ("carrierName".equals(methodName)) {
            return carrierNameMethod.invoke(jsonStr, jsCallback, iJsSupportWebView);
        } else if ("hdid".equals(methodName)) {
            return hdidMethod.invoke(jsonStr, jsCallback, iJsSupportWebView);
        }
        // Any unmatched name, including null, yields a serialized ResultData with code -1 and
        // empty strings rather than an exception.
        return JsonUtils.toJson(new ResultData(-1, "", ""));
    }

    @Override
    public String moduleName() {
        return "device";
    }

    // Maps the raw network type to 1 (type 1), 2 (types 2-4) or 0 (anything else)
    private int networkType() {
        int netStatus = NetworkUtil.getNetworkType(BasicConfig.getInstance().getApplication());
        // Example: a raw value of 3 skips this branch, matches the next one and is reported as 2.
        if (netStatus == 1) {
            return 1;
        } else if (netStatus == 2 || netStatus == 3 || netStatus == 4) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Maps the operator identifier to a display name in Chinese text; an identifier matching none
     * of the three fields keeps the default.
     */
    private String carrierName() {
        String carrier = NetworkUtil.getOperator(BasicConfig.getInstance().getApplication());
        String carrierName = "未知";
        if (carrier.equals(cmccCode)) {
            carrierName = "中国移动";
        } else if (carrier.equals(unicomCode)) {
            carrierName = "中国联通";
        } else if (carrier.equals(telecomCode)) {
            carrierName = "中国电信";
        }
        return carrierName;
    }

    /**
     * Codes 1, 2 and 3 stand for the CMCC, UNICOM and CTL identifiers, and anything else gives
     * 65535; "CTL" fails the first two checks and returns 3.
     */
    private int carrierCode() {
        String carrier = NetworkUtil.getOperator(BasicConfig.getInstance().getApplication());
        int carrierCode = 65535;
        if (carrier.equals(cmccCode)) {
            carrierCode = 1;
        } else if (carrier.equals(unicomCode)) {
            carrierCode = 2;
        } else if (carrier.equals(telecomCode)) {
            carrierCode = 3;
        }
        return carrierCode;
    }

    /**
     * The module holds only its handler and string fields, so there is nothing to release.
     */
    @Override
    public void release() {

    }
}
