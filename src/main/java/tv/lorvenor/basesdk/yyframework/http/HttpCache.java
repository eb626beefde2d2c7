/*
 * An interface that declares no members; it serves only as a type.
 */
package tv.lorvenor.basesdk.yyframework.http;

public interface HttpCache {
}
