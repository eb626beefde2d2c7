/*
 * Declares the binding for the layout_song_selection_hot_mv_item row. It holds five view
 * references set through the constructor and one bindable MvClickHandler variable, item. Callers
 * get an instance through either inflate overload, which goes through DataBindingUtil so that the
 * concrete subclass mapped to that layout is created. setItem is left abstract for that subclass,
 * which turns the item into view state.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.lorvenor.ktv.ui.songselection.mvaction.MvClickHandler;
import tv.lorvenor.main.R;
import tv.lorvenor.widget.imageview.XuanCornerImageView;
import tv.lorvenor.widget.progressbar.MvDownloadProgressWidget;

public abstract class SongSelectionHotMvItemBinding extends ViewDataBinding {

    /**
     * Current row model, read by the subclass when bindings run; it stays null until setItem is
     * called.
     */
    @Bindable
    protected MvClickHandler item;

    @NonNull
    public final XuanCornerImageView coverImage;

    @NonNull
    public final Button downloadButton;

    @NonNull
    public final MvDownloadProgressWidget downloadProgress;

    @NonNull
    public final TextView singerNameText;

    @NonNull
    public final TextView songNameText;

    protected SongSelectionHotMvItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            XuanCornerImageView coverImage, Button downloadButton,
            MvDownloadProgressWidget downloadProgress, TextView singerNameText, TextView songNameText) {
        super(bindingComponent, root, localFieldCount);
        this.coverImage = coverImage;
        this.downloadButton = downloadButton;
        this.downloadProgress = downloadProgress;
        this.singerNameText = singerNameText;
        this.songNameText = songNameText;
    }

    @NonNull
    public static SongSelectionHotMvItemBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the application-wide default DataBindingComponent, which is null when none has
        // been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SongSelectionHotMvItemBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        // The cast holds only because DataBindingUtil builds the binding class mapped to this
        // layout resource; root and attachToRoot keep their usual LayoutInflater meaning.
        return (SongSelectionHotMvItemBinding) DataBindingUtil.inflate(inflater, R.layout.layout_song_selection_hot_mv_item,
                root, attachToRoot, bindingComponent);
    }

    public abstract void setItem(@Nullable MvClickHandler item);
}
