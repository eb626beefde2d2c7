/*
 * Groups two empty final nested classes that have no fields or methods.
 */
package normeria.yy.com.library;

public class Markers {
    public static final class SignalMarker{
    }

    public static final class ChannelMarker{
    }
}
