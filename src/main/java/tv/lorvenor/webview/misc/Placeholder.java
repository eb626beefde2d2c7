/*
 * Declares an empty class with no fields or methods.
 */
package tv.lorvenor.webview.misc;

public class Placeholder
{
}
