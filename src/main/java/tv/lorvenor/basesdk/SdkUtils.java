/*
 * Final class with no members, so it cannot be subclassed.
 */
package tv.lorvenor.basesdk;

public final class SdkUtils {
}
