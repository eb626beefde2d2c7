/*
 * Contract for types that report the id of their content view.
 */
package tv.lorvenor.roomchat.recyclerviewbase;

public interface ContentViewIdProvider {
    int getContentViewId();
}
