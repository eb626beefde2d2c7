/*
 * Wraps a Handler so that a throwable raised while dispatching a message is rethrown in debuggable
 * builds and swallowed otherwise.
 */
package tv.lorvenor.auth.util;

import android.os.Handler;
import android.os.Message;

import tv.lorvenor.basesdk.api.BasicConfig;

public class SafeHandler {

    private static class DispatchHandler extends Handler {
        private Handler delegate;

        @Override
        public void dispatchMessage(Message msg) {
            try {
                delegate.dispatchMessage(msg);
            } catch (Throwable tr) {
                // In non-debuggable builds the throwable is dropped and the message's work is lost
                // without notice.
                if (BasicConfig.getInstance().isDebuggable()) {
                    throw tr;
                }
            }
        }
    }
}
