/*
 * Abstract binding for a list item that exposes an icon and a corner image, holds one bindable
 * view model and is created by inflating layout_karaoke_item_more_home_hot; a subclass implements
 * setViewModel.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.widget.imageview.XuanCornerImageView;

public abstract class ItemMoreHomeHotBinding extends ViewDataBinding {
    @NonNull
    public final ImageView icon;
    @NonNull
    public final XuanCornerImageView cornerImage;

    /**
     * Starts null, changes only through the subclass setter, and the getter returns it as stored.
     */
    @Bindable
    protected LorvenorHomeViewModel viewModel;

    protected ItemMoreHomeHotBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView icon, XuanCornerImageView cornerImage) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.cornerImage = cornerImage;
    }

    /**
     * Callers that need custom binding adapters use the four-argument form to pass their own
     * component.
     */
    @NonNull
    public static ItemMoreHomeHotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Same as the four-argument form, using the component from DataBindingUtil.getDefaultComponent().
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast holds because DataBindingUtil.inflate builds the binding class tied to this layout;
     * when attachToParent is false, parent only supplies layout params for the inflated root.
     */
    @NonNull
    public static ItemMoreHomeHotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        return (ItemMoreHomeHotBinding)DataBindingUtil.inflate(inflater, R.layout.layout_karaoke_item_more_home_hot, parent, attachToParent, bindingComponent);
    }


    public LorvenorHomeViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@Nullable LorvenorHomeViewModel viewModel);
}
