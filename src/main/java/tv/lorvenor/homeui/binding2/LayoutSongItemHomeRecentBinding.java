/*
 * Base binding for the layout_song_item_home_recent row. It keeps final references to the eleven
 * views its constructor receives and holds the row's view model, and it leaves setViewModel to a
 * subclass. Two static inflate helpers create it through DataBindingUtil. A subclass constructor
 * must pass the views in the same order as the parameters, because each argument is stored in the
 * field with the matching name.
 */
package tv.lorvenor.homeui.binding2;

import android.view.View;

public abstract class LayoutSongItemHomeRecentBinding extends android.databinding.ViewDataBinding {

    @android.databinding.Bindable
    protected tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem mViewModel;


    /**
     * Hands bindingComponent, root and localFieldCount to ViewDataBinding, then stores each view.
     * localFieldCount is the number of observable slots the subclass may register, and the view
     * arguments are taken positionally, so swapping two of the same type would silently bind the
     * wrong widget.
     */
    protected LayoutSongItemHomeRecentBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , tv.lorvenor.widget.progressbar.DownloadProgressWidget downloadProgress
        , android.widget.ImageView hiResBadge
        , android.widget.ImageView pitchIcon
        , android.widget.TextView singerName
        , android.widget.ImageView coverImage
        , android.widget.ImageView downloadButton
        , android.widget.ImageView downloadStatusIcon
        , android.widget.TextView songName
        , tv.lorvenor.widget.progressbar.PlayProgressWidget playProgress
        , android.widget.ImageView moreButton
        , android.widget.TextView tvDuration
        ) {
        // Java requires this call first; the view fields can only be assigned after the base
        // binding is set up.
        super(bindingComponent, root, localFieldCount);
        this.downloadProgress = downloadProgress;
        this.hiResBadge = hiResBadge;
        this.pitchIcon = pitchIcon;
        this.singerName = singerName;
        this.coverImage = coverImage;
        this.downloadButton = downloadButton;
        this.downloadStatusIcon = downloadStatusIcon;
        this.songName = songName;
        this.playProgress = playProgress;
        this.moreButton = moreButton;
        this.tvDuration = tvDuration;
    }
    /**
     * Each view field is final and set once in the constructor, so a binding keeps the same
     * widgets for its whole life.
     */
    @android.support.annotation.NonNull
    public final tv.lorvenor.widget.progressbar.DownloadProgressWidget downloadProgress;
    @android.support.annotation.NonNull
    public final android.widget.ImageView hiResBadge;
    @android.support.annotation.NonNull
    public final android.widget.ImageView pitchIcon;
    @android.support.annotation.NonNull
    public final android.widget.TextView singerName;
    @android.support.annotation.NonNull
    public final android.widget.ImageView coverImage;
    @android.support.annotation.NonNull
    public final android.widget.ImageView downloadButton;
    @android.support.annotation.NonNull
    public final android.widget.ImageView downloadStatusIcon;
    @android.support.annotation.NonNull
    public final android.widget.TextView songName;
    @android.support.annotation.NonNull
    public final tv.lorvenor.widget.progressbar.PlayProgressWidget playProgress;
    @android.support.annotation.NonNull
    public final android.widget.ImageView moreButton;
    @android.support.annotation.NonNull
    public final android.widget.TextView tvDuration;
    /**
     * The model field getViewModel returns; implementations of setViewModel assign it.
     */
    @android.databinding.Bindable
    protected tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem viewModel;

    public tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem getViewModel() {
        return viewModel;
    }

    /**
     * Accepts null, which an implementation may use to detach the row from any model.
     */
    public abstract void setViewModel(@android.support.annotation.Nullable tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem ViewModel);

    @android.support.annotation.NonNull
    public static LayoutSongItemHomeRecentBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent from DataBindingUtil, which may be null if none
        // was set.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static LayoutSongItemHomeRecentBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate returns a ViewDataBinding, so this cast succeeds only if the
        // binding created for this layout is of this type; otherwise it throws ClassCastException.
        // With attachToRoot true and a non-null root, the inflated view is added to root.
        return (LayoutSongItemHomeRecentBinding)android.databinding.DataBindingUtil.inflate(inflater, tv.lorvenor.homeui.R.layout.layout_song_item_home_recent, root, attachToRoot, bindingComponent);
    }
}
