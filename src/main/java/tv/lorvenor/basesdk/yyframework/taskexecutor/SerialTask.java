/*
 * Marker interface extending SerialMarker, and SerialTaskQueue implements it.
 */
package tv.lorvenor.basesdk.yyframework.taskexecutor;

public interface SerialTask extends SerialMarker {
}
