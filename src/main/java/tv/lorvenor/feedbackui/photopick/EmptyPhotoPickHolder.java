/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package tv.lorvenor.feedbackui.photopick;

public class EmptyPhotoPickHolder {
}
