/*
 * Abstract holder for a singer row's image, name text and circular avatar views. It also holds two
 * bindable variables, the singer and the click presenter, which the subclass stores and uses.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.athena.widget.image.CircleImageView;
import tv.lorvenor.homeui.singer.item.SingerClickListener;
import tv.lorvenor.homeui.singer.viewmodel.Singer;

public abstract class SingerBaseBinding extends ViewDataBinding {

    protected SingerBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ImageView avatarView
        , TextView nameView
        , CircleImageView avatarCircleView) {
        super(bindingComponent, root, localFieldCount);
        this.avatarView = avatarView;
        this.nameView = nameView;
        this.avatarCircleView = avatarCircleView;
    }

    @Bindable
    protected Singer singer;
    /**
     * The subclass reads it only when a click arrives, so it binds no view; while it is null,
     * clicks are no-ops.
     */
    @Bindable
    protected SingerClickListener presenter;
    /**
     * The subclass fills this field with the view whose id is R.id.arrow.
     */
    @NonNull
    public final ImageView avatarView;
    @NonNull
    public final TextView nameView;
    @NonNull
    public final CircleImageView avatarCircleView;

}
