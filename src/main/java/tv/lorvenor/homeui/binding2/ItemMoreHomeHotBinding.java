package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.databinding.c;
import android.databinding.k;
import android.databinding.l;
import android.support.annotation.af;
import android.support.annotation.ag;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.widget.imageview.XuanCornerImageView;

/**
 * Binding for the layout_karaoke_item_more_home_hot item, holding an icon, a corner image and the
 * home view model.
 */
public abstract class ItemMoreHomeHotBinding extends ViewDataBinding {
    @af
    public final ImageView icon;
    @af
    public final XuanCornerImageView cornerImage;

    @c
    protected LorvenorHomeViewModel viewModel;

    protected ItemMoreHomeHotBinding(k bindingComponent, View root, int localFieldCount, ImageView icon, XuanCornerImageView cornerImage) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.cornerImage = cornerImage;
    }

    @af
    public static ItemMoreHomeHotBinding inflate(@af LayoutInflater inflater, @ag ViewGroup parent, boolean attachToParent) {
        // Same as the four-argument form, using the component from l.a().
        return inflate(inflater, parent, attachToParent, l.a());
    }

    @af
    public static ItemMoreHomeHotBinding inflate(@af LayoutInflater inflater, @ag ViewGroup parent, boolean attachToParent, @ag k bindingComponent) {
        // The cast throws ClassCastException if this layout produces a different binding class.
        return (ItemMoreHomeHotBinding)l.a(inflater, R.layout.layout_karaoke_item_more_home_hot, parent, attachToParent, bindingComponent);
    }


    public abstract void setViewModel(@ag LorvenorHomeViewModel viewModel);
}
