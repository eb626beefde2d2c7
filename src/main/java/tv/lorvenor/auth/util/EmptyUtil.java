/*
 * Declares an empty class with no members.
 */
package tv.lorvenor.auth.util;

public class EmptyUtil {
}
