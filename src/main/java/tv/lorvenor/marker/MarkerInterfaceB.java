/*
 * Declares an empty interface with no methods to implement.
 */
package tv.lorvenor.marker;

public interface MarkerInterfaceB {
}
