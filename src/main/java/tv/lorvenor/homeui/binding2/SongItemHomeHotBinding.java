/*
 * Declares the typed holder for a song row in the home hot list. It keeps final references to
 * eleven views (the row root, avatar, play, like and more buttons, cover and badge images, name,
 * artist and duration texts, and a play progress widget) and a single bindable model. Instances
 * come only from the static inflate methods via DataBindingUtil; a concrete subclass implements
 * setViewModel and maps the model onto those views.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.SongItemModel;
import tv.lorvenor.widget.progressbar.PlayProgressWidget;

/**
 * View holder for layout_song_item_home_hot. Unlike the other holders here, it binds a
 * SongItemModel rather than LorvenorHomeViewModel.
 */
public abstract class SongItemHomeHotBinding extends ViewDataBinding {
    /**
     * Bindable so a subclass can announce changes with notifyPropertyChanged; null until
     * setViewModel runs.
     */
    @android.databinding.Bindable
    protected SongItemModel viewModel;
    @android.support.annotation.NonNull
    public final View itemRoot;
    @android.support.annotation.NonNull
    public final ImageView avatarImage;
    @android.support.annotation.NonNull
    public final ImageView playButton;
    @android.support.annotation.NonNull
    public final TextView songNameText;
    @android.support.annotation.NonNull
    public final ImageView coverImage;
    @android.support.annotation.NonNull
    public final ImageView likeButton;
    @android.support.annotation.NonNull
    public final ImageView moreButton;
    @android.support.annotation.NonNull
    public final TextView artistText;
    @android.support.annotation.NonNull
    public final PlayProgressWidget playProgress;
    @android.support.annotation.NonNull
    public final ImageView badgeImage;
    @android.support.annotation.NonNull
    public final TextView durationText;

    /**
     * Takes the eleven views in the fixed order of the parameter list; a subclass must pass them
     * in exactly that order, since every parameter after localFieldCount is a View and a swap
     * would only fail at a cast or on use.
     */
    protected SongItemHomeHotBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount, View itemRoot, ImageView avatarImage, ImageView playButton, TextView songNameText, ImageView coverImage, ImageView likeButton, ImageView moreButton, TextView artistText, PlayProgressWidget playProgress, ImageView badgeImage, TextView durationText) {
        super(bindingComponent, root_, localFieldCount);
        this.itemRoot = itemRoot;
        this.avatarImage = avatarImage;
        this.playButton = playButton;
        this.songNameText = songNameText;
        this.coverImage = coverImage;
        this.likeButton = likeButton;
        this.moreButton = moreButton;
        this.artistText = artistText;
        this.playProgress = playProgress;
        this.badgeImage = badgeImage;
        this.durationText = durationText;
    }

    @android.support.annotation.NonNull
    public static SongItemHomeHotBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, which is null unless one was
        // registered.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @android.support.annotation.NonNull
    public static SongItemHomeHotBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast holds only while R.layout.layout_song_item_home_hot is mapped to this binding
        // type; with attachToRoot true the inflated row is also added to root.
        return (SongItemHomeHotBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.layout_song_item_home_hot, root, attachToRoot, bindingComponent);
    }

    public SongItemModel getViewModel() {
        return viewModel;
    }

    /**
     * A concrete subclass decides which views a new model refreshes and when the rebind runs.
     */
    public abstract void setViewModel(@android.support.annotation.Nullable SongItemModel viewModel);
}
