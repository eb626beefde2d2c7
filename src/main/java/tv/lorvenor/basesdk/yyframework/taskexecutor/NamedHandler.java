/*
 * A Handler bound to a given Looper whose toString includes a settable label, so log output shows
 * which handler it is.
 */
package tv.lorvenor.basesdk.yyframework.taskexecutor;

import android.os.Handler;
import android.os.Looper;

public class NamedHandler extends Handler {

    private String label;

    public NamedHandler(String label, Looper looper) {
        super(looper);
        this.setLabel(label);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String toString() {
        return "HandlerEx (" + this.label + ") {}";
    }
}
