/*
 * Declares the typed holder for a single hot melody item on the home screen. It exposes a corner
 * image, a title text and a player-count text, and holds two bindable variables: the song shown
 * and the LorvenorHomeViewModel that handles clicks. Instances come from the static inflate
 * methods via DataBindingUtil; a concrete subclass implements both setters and maps song fields
 * onto the views.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.homeui.melody.bean.MelodyListResult;
import tv.lorvenor.widget.imageview.XuanCornerImageView;

public abstract class MelodyItemHomeHotBinding extends ViewDataBinding {
    @android.databinding.Bindable
    protected MelodyListResult.MrSongType song;
    @android.databinding.Bindable
    protected LorvenorHomeViewModel viewModel;
    @android.support.annotation.NonNull
    public final XuanCornerImageView cornerImage;
    @android.support.annotation.NonNull
    public final TextView titleText;
    @android.support.annotation.NonNull
    public final TextView playerCountText;

    /**
     * Views arrive already located by the subclass, in the order corner image, title, player
     * count.
     */
    protected MelodyItemHomeHotBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount, XuanCornerImageView cornerImage, TextView titleText, TextView playerCountText) {
        super(bindingComponent, root_, localFieldCount);
        this.cornerImage = cornerImage;
        this.titleText = titleText;
        this.playerCountText = playerCountText;
    }

    @android.support.annotation.NonNull
    public static MelodyItemHomeHotBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent, which is null unless one was registered.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @android.support.annotation.NonNull
    public static MelodyItemHomeHotBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast holds only while this layout is mapped to this binding type.
        return (MelodyItemHomeHotBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.layout_melody_item_home_hot, root, attachToRoot, bindingComponent);
    }

    public LorvenorHomeViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@android.support.annotation.Nullable LorvenorHomeViewModel viewModel);

    public MelodyListResult.MrSongType getSong() {
        return song;
    }

    /**
     * Implementations are expected to mark the song dirty and schedule a rebind.
     */
    public abstract void setSong(@android.support.annotation.Nullable MelodyListResult.MrSongType song);
}
