/*
 * An empty final class; it holds no state and defines no behavior.
 */
package tv.lorvenor.hago;

public final class HagoMarker {

}
