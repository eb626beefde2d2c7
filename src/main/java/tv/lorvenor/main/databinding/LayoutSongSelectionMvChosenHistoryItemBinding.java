/*
 * Abstract data-binding class for the list item layout
 * layout_song_selection_mv_chosen_history_item. It holds a bindable MvClickHandler and the item's
 * views: cover image, name, singer, duration and queued texts, a choose button and a download
 * progress widget. LayoutSongSelectionMvChosenHistoryItemBindingImpl extends it, takes these views
 * from the inflated layout and sets them from the handler and its MvInfo.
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

public abstract class LayoutSongSelectionMvChosenHistoryItemBinding extends ViewDataBinding {
    /**
     * Handler that the Impl reads in executeBindings for the cover, the texts, the visibility
     * rules and the button's click target.
     */
    @Bindable
    protected MvClickHandler viewModel;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final XuanCornerImageView coverImage;

    @NonNull
    public final Button chooseButton;

    @NonNull
    public final MvDownloadProgressWidget downloadProgress;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView singerText;

    @NonNull
    public final TextView queuedText;

    /**
     * Views are stored as received; the Impl passes 3 as localFieldCount for the three observable
     * fields it watches.
     */
    protected LayoutSongSelectionMvChosenHistoryItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TextView durationText2, XuanCornerImageView coverImage2, Button chooseButton2, MvDownloadProgressWidget downloadProgress2, TextView nameText2, TextView singerText2, TextView queuedText2) {
        super(bindingComponent, root, localFieldCount);
        this.durationText = durationText2;
        this.coverImage = coverImage2;
        this.chooseButton = chooseButton2;
        this.downloadProgress = downloadProgress2;
        this.nameText = nameText2;
        this.singerText = singerText2;
        this.queuedText = queuedText2;
    }

    @NonNull
    public static LayoutSongSelectionMvChosenHistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutSongSelectionMvChosenHistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast assumes DataBindingUtil built a subclass of this type, such as the Impl, for
        // this layout.
        return (LayoutSongSelectionMvChosenHistoryItemBinding) DataBindingUtil.inflate(inflater, R.layout.layout_song_selection_mv_chosen_history_item, root, attachToRoot, bindingComponent);
    }

    /**
     * The Impl stores the handler, sets its dirty bit and requests a rebind.
     */
    public abstract void setViewModel(@Nullable MvClickHandler viewModel2);
}
