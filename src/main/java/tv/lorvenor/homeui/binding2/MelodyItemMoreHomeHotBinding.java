/*
 * Declares the typed holder for the "more" tile in the hot melody row. It exposes a corner image
 * and a title text and holds one bindable LorvenorHomeViewModel; instances come from the static
 * inflate methods through DataBindingUtil, and a concrete subclass implements setViewModel.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.widget.imageview.XuanCornerImageView;

public abstract class MelodyItemMoreHomeHotBinding extends ViewDataBinding {
    /**
     * Bindable so a subclass can announce a change with notifyPropertyChanged(BR.viewModel); null
     * until set.
     */
    @android.databinding.Bindable
    protected LorvenorHomeViewModel viewModel;
    @android.support.annotation.NonNull
    public final XuanCornerImageView cornerImage;
    @android.support.annotation.NonNull
    public final TextView titleText;

    /**
     * The subclass passes views already found in the inflated layout.
     */
    protected MelodyItemMoreHomeHotBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount, XuanCornerImageView cornerImage, TextView titleText) {
        super(bindingComponent, root_, localFieldCount);
        this.cornerImage = cornerImage;
        this.titleText = titleText;
    }

    @android.support.annotation.NonNull
    public static MelodyItemMoreHomeHotBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to DataBindingUtil's default component, null unless one was registered.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @android.support.annotation.NonNull
    public static MelodyItemMoreHomeHotBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast holds only while this layout resource is mapped to this binding type.
        return (MelodyItemMoreHomeHotBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.layout_melody_item_more_home_hot, root, attachToRoot, bindingComponent);
    }

    public LorvenorHomeViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@android.support.annotation.Nullable LorvenorHomeViewModel viewModel);
}
