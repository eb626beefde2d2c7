/*
 * Sends library log messages to an installed LogSink under the tag SIGNAL, or to Android's Log
 * when no sink is set. One shared instance is created on the first getInstance call.
 */
package normeria.yy.com.library.log;

import android.util.Log;

import normeria.yy.com.library.LogSink;

public class SignalLog {

    /**
     * Optional receiver; while it is null, output goes to android.util.Log instead.
     */
    public LogSink sink = null;
    private static SignalLog instance = null;

    public static SignalLog getInstance() {
        if (instance == null) {
            instance = new SignalLog();
        }
        return SignalLog.instance;
    }

    public void setSink(LogSink value) {
        sink = value;
    }

    public void info(String message) {
        if (sink != null) {
            sink.onInfo("SIGNAL", message);
        }
        else {
            Log.i("SIGNAL", message);
        }
    }

    /**
     * With no sink, debug messages are written with Log.i, the same level that info uses.
     */
    public void debug(String message) {
        if (sink != null) {
            sink.onDebug("SIGNAL", message);
        }
        else {
            Log.i("SIGNAL", message);
        }
    }
}
