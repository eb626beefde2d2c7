/*
 * Declares two nested interfaces, Listener and Observer, that have no methods.
 */
package tv.lorvenor.webview.misc;

public class Callbacks
{
    public interface Listener {
    }

    public interface Observer {
    }
}
