package tv.lorvenor.roomchat.recyclerviewbase;

import android.support.annotation.Keep;

/**
 * The adapter data item type.
 */
@Keep
public interface BaseAdapterData {

    /**
     * @return The item view type of the adapter data.
     */
    int getItemViewType();
}
