/*
 * Declares an empty final class with no members or behaviour.
 */
package tv.lorvenor.pushui;

public final class PushUi {
}
