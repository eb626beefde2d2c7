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
    @android.databinding.c
    protected SongItemModel viewModel;
    @android.support.annotation.af
    public final View itemRoot;
    @android.support.annotation.af
    public final ImageView avatarImage;
    @android.support.annotation.af
    public final ImageView playButton;
    @android.support.annotation.af
    public final TextView songNameText;
    @android.support.annotation.af
    public final ImageView coverImage;
    @android.support.annotation.af
    public final ImageView likeButton;
    @android.support.annotation.af
    public final ImageView moreButton;
    @android.support.annotation.af
    public final TextView artistText;
    @android.support.annotation.af
    public final PlayProgressWidget playProgress;
    @android.support.annotation.af
    public final ImageView badgeImage;
    @android.support.annotation.af
    public final TextView durationText;

    /**
     * Arguments must keep the field order. Several share a type, such as the six ImageViews, so a
     * swap would still compile but wire the wrong views.
     */
    protected SongItemHomeHotBinding(android.databinding.k bindingComponent, View root_, int localFieldCount, View itemRoot, ImageView avatarImage, ImageView playButton, TextView songNameText, ImageView coverImage, ImageView likeButton, ImageView moreButton, TextView artistText, PlayProgressWidget playProgress, ImageView badgeImage, TextView durationText) {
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

    @android.support.annotation.af
    public static SongItemHomeHotBinding inflate(@android.support.annotation.af LayoutInflater inflater, @android.support.annotation.ag ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.l.a());
    }

    @android.support.annotation.af
    public static SongItemHomeHotBinding inflate(@android.support.annotation.af LayoutInflater inflater, @android.support.annotation.ag ViewGroup root, boolean attachToRoot, @android.support.annotation.ag android.databinding.k bindingComponent) {
        // The cast holds only while this layout resolves to a subclass of this type.
        return (SongItemHomeHotBinding) android.databinding.l.a(inflater, R.layout.layout_song_item_home_hot, root, attachToRoot, bindingComponent);
    }

    /**
     * The model is the only bound variable on this holder. There is no song setter.
     */
    public abstract void setViewModel(@android.support.annotation.ag SongItemModel viewModel);
}
