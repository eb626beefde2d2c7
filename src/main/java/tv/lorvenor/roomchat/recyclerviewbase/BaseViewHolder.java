package tv.lorvenor.roomchat.recyclerviewbase;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One row of a BaseRecyclerAdapter: built by the adapter from the layout its view type names, bound
 * with updateItem, and handing clicks on to the adapter's listeners.
 */
public abstract class BaseViewHolder<T extends BaseAdapterData> extends RecyclerView.ViewHolder
        implements ContentViewIdProvider {

    private final BaseRecyclerAdapter baseAdapter;

    public BaseViewHolder(View itemView, BaseRecyclerAdapter baseAdapter) {
        super(itemView);
        this.baseAdapter = baseAdapter;
        initViews();
    }

    public abstract void updateItem(T data, int position);

    public void initViews() {
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public void onHolderClicked(int position, BaseAdapterData data, long uid) {
        baseAdapter.onHolderClicked(position, data, uid, false);
    }

    public void onHolderLongClicked(int position, BaseAdapterData data, long uid) {
        baseAdapter.onHolderClicked(position, data, uid, true);
    }
}
