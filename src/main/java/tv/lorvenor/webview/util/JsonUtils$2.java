package tv.lorvenor.webview.util;

/**
 * Empty subclass that adds nothing to what it inherits.
 */
final class JsonUtils$2 extends com.google.gson.reflect.TypeToken {
}
