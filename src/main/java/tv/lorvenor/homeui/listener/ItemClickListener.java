/*
 * Click listener bound to a fixed position: each click forwards that position and the clicked view
 * to one OnPositionClickListener, so a single callback can serve many items.
 */
package tv.lorvenor.homeui.listener;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    final OnPositionClickListener callback;
    final int position;

    public ItemClickListener(OnPositionClickListener listener, int position) {
        this.callback = listener;
        // The position is captured once; if the item later moves, clicks still report this value.
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        callback.onPositionClick(position, view);
    }


    public interface OnPositionClickListener {
        void onPositionClick(int position, View view);
    }
}
