/*
 * Empty class that declares no members.
 */
package tv.lorvenor.basesdk;

public class SdkPlaceholder {
}
