/*
 * Declares a public class with no members beyond the default constructor.
 */
package tv.lorvenor.feedbackui.photopick;

public class PhotoPickPlaceholder {
}
