/*
 * Empty marker interface with no methods of its own.
 */
package tv.lorvenor.basesdk.yyframework.taskexecutor;

public interface SerialMarker {
}
