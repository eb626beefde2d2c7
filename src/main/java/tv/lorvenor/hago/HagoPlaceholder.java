/*
 * An empty public class, not final, with no fields or methods.
 */
package tv.lorvenor.hago;

public class HagoPlaceholder {

}
