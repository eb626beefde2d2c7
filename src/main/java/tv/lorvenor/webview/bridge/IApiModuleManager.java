package tv.lorvenor.webview.bridge;

/**
 * 管理JsBridge调用的API Module
 */
public interface IApiModuleManager {
}
