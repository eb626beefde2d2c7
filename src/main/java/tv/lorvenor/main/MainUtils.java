/*
 * Declares an empty final class with no fields or methods.
 */
package tv.lorvenor.main;

public final class MainUtils {
}
