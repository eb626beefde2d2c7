/*
 * Returns how many processors the Java runtime reports as available.
 */
package tv.lorvenor.basesdk.yyframework.taskexecutor;

public class CpuUtils {

    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
