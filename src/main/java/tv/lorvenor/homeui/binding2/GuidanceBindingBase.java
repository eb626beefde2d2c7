/*
 * Abstract binding base that holds the four guidance views and a bindable view model. A subclass
 * pulls the views out of its inflated layout and passes them in, and the base keeps them as final
 * fields.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

public abstract class GuidanceBindingBase extends ViewDataBinding {

    // views
    @NonNull
    public final ImageView greenArrow;
    @NonNull
    public final ImageView hotHand;
    @NonNull
    public final View lowerCover;
    @NonNull
    public final View upperCover;
    // variables
    @Bindable
    protected LorvenorHomeViewModel viewModel;

    /**
     * The localFieldCount goes straight to ViewDataBinding and sets how many observable slots the
     * subclass watches; GuidanceBindingImpl passes 0.
     */
    protected GuidanceBindingBase(DataBindingComponent bindingComponent, View root
            , int localFieldCount, ImageView greenArrow, ImageView hotHand
            , View lowerCover, View upperCover) {
        super(bindingComponent, root, localFieldCount);
        // The views are assigned once here and never replaced, so callers can cache them.
        this.greenArrow = greenArrow;
        this.hotHand = hotHand;
        this.lowerCover = lowerCover;
        this.upperCover = upperCover;
    }

}
