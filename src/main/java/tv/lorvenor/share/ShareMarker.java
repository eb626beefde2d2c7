/*
 * Declares an empty public class with no fields or methods.
 */
package tv.lorvenor.share;

public class ShareMarker {
}
