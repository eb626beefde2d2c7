/*
 * An empty final class with no fields, methods or constructors.
 */
package tv.lorvenor.homeui;

public final class HomeUiMarker {

}
