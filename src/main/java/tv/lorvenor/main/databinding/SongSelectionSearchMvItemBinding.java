/*
 * Holds the view references and the bindable MvSelectionAction for the MV search-result row. It
 * inflates that row's layout through DataBindingUtil and casts the result to this type. Subclasses
 * receive the six views already looked up and implement setItem. Callers can therefore reach the
 * cover, action button, progress widget and text views directly without searching the view tree.
 */
package tv.lorvenor.main.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import tv.lorvenor.main.R;
import tv.lorvenor.widget.imageview.XuanCornerImageView;
import tv.lorvenor.widget.progressbar.MvDownloadProgressWidget;

public abstract class SongSelectionSearchMvItemBinding extends ViewDataBinding {
    @android.databinding.Bindable
    protected tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction item;
    @android.support.annotation.NonNull
    public final android.widget.Button actionButton;
    @android.support.annotation.NonNull
    public final XuanCornerImageView coverImage;
    @android.support.annotation.NonNull
    public final android.widget.TextView divider;
    @android.support.annotation.NonNull
    public final MvDownloadProgressWidget downloadProgress;
    @android.support.annotation.NonNull
    public final android.widget.TextView singerName;
    @android.support.annotation.NonNull
    public final android.widget.TextView songName;

    /**
     * localFieldCount is the number of observable slots the subclass will register with
     * updateRegistration.
     */
    protected SongSelectionSearchMvItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.TextView divider, XuanCornerImageView coverImage, android.widget.Button actionButton, MvDownloadProgressWidget downloadProgress, android.widget.TextView songName, android.widget.TextView singerName) {
        super(bindingComponent, root, localFieldCount);
        this.divider = divider;
        this.coverImage = coverImage;
        this.actionButton = actionButton;
        this.downloadProgress = downloadProgress;
        this.songName = songName;
        this.singerName = singerName;
    }

    @android.support.annotation.NonNull
    public static SongSelectionSearchMvItemBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Passes the app-wide default DataBindingComponent, which may be null.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @android.support.annotation.NonNull
    public static SongSelectionSearchMvItemBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast fails if the binding created for this layout is not a
        // SongSelectionSearchMvItemBinding.
        return (SongSelectionSearchMvItemBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.layout_song_selection_search_mv_item, root, attachToRoot, bindingComponent);
    }

    /**
     * The implementation stores the action, marks it dirty and requests a rebind, so the views
     * change on the next executeBindings and not at once.
     */
    public abstract void setItem(@android.support.annotation.Nullable tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction itemAc);
}
