/*
 * Abstract holder for the empty-state layout's three views and its click-listener variable; the
 * subclass constructor fills in the views after view mapping.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public abstract class EmptyTipBaseBinding extends ViewDataBinding {

    protected EmptyTipBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ImageButton actionButton
        , TextView titleView
        , TextView subtitleView) {
        super(bindingComponent, root, localFieldCount);
        this.actionButton = actionButton;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Bindable
    protected android.view.View.OnClickListener clickListener;
    @NonNull
    public final ImageButton actionButton;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;

}
