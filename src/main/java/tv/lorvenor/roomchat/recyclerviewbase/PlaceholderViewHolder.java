/*
 * View holder that renders nothing: updating and view setup do nothing, and it reports -1 as its
 * content view id.
 */
package tv.lorvenor.roomchat.recyclerviewbase;

import android.view.View;

/**
 * Placeholder view holder without a content view.
 */
public class PlaceholderViewHolder extends BaseViewHolder {


    /**
     * Passes the item view and adapter straight to the base holder.
     */
    public PlaceholderViewHolder(View itemView, BaseRecyclerAdapter baseAdapter) {
        super(itemView, baseAdapter);
    }

    @Override
    public void updateItem(BaseAdapterData baseAdapterData, int itemViewType) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public int getContentViewId() {
        // -1 stands for the absence of a content view.
        return -1;
    }
}
