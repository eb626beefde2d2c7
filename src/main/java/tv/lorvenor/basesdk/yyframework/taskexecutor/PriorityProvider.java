/*
 * Supplies an int priority, and the executors here take larger values first.
 */
package tv.lorvenor.basesdk.yyframework.taskexecutor;

public interface PriorityProvider {
    int getPriority();
}
