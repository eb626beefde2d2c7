/*
 * Groups two nested interfaces that declare no methods.
 */
package tv.lorvenor.feedbackui.photopick;

public class PhotoPickListeners {

    public interface PhotoSelectListener {
    }

    public interface PhotoPickListener {
    }
}
