/*
 * Declares an empty class with no fields or methods.
 */
package tv.lorvenor.empty;

public class EmptyPlaceholder {
}
