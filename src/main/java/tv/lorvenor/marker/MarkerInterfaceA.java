/*
 * Declares an empty interface with nothing to implement.
 */
package tv.lorvenor.marker;

public interface MarkerInterfaceA {
}
