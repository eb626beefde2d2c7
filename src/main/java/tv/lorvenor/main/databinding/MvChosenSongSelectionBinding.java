/*
 * Holds typed references to the views of the fragment_song_selection_mv_chosen layout and a
 * bindable SongSelectionViewModel. It inflates that layout into an instance through
 * DataBindingUtil. A subclass implements setViewModel and the binding logic, while this class only
 * stores what its constructor receives.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel;
import tv.lorvenor.main.R;

public abstract class MvChosenSongSelectionBinding extends ViewDataBinding {

    @Bindable
    protected SongSelectionViewModel mViewModel;
    /**
     * Subclasses store the model and mark it for the next binding pass.
     */
    public abstract void setViewModel(@Nullable SongSelectionViewModel viewModel);
    @NonNull
    public final View chosenBackground;
    @NonNull
    public final TextView chosenTitleText;
    @NonNull
    public final FrameLayout chosenContainer;
    @NonNull
    public final RecyclerView chosenRecyclerView;
    @NonNull
    public final ImageView chosenCloseIcon;
    @NonNull
    public final TextView chosenCountText;
    @NonNull
    public final View chosenDivider;
    @NonNull
    public final ImageView chosenIconView;
    @NonNull
    public final Guideline chosenGuideline;
    @NonNull
    public final TextView chosenSubtitle;
    @NonNull
    public final TextView chosenCount;
    /**
     * localFieldCount sets how many observable field slots the base class tracks. Each view
     * argument is stored unchanged in the final field of the same name.
     */
    protected MvChosenSongSelectionBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , View chosenBackground
        , TextView chosenTitleText
        , FrameLayout chosenContainer
        , RecyclerView chosenRecyclerView
        , ImageView chosenCloseIcon
        , TextView chosenCountText
        , View chosenDivider
        , ImageView chosenIconView
        , Guideline chosenGuideline
        , TextView chosenSubtitle
        , TextView chosenCount
    ) {
        super(bindingComponent, root, localFieldCount);
        this.chosenBackground = chosenBackground;
        this.chosenTitleText = chosenTitleText;
        this.chosenContainer = chosenContainer;
        this.chosenRecyclerView = chosenRecyclerView;
        this.chosenCloseIcon = chosenCloseIcon;
        this.chosenCountText = chosenCountText;
        this.chosenDivider = chosenDivider;
        this.chosenIconView = chosenIconView;
        this.chosenGuideline = chosenGuideline;
        this.chosenSubtitle = chosenSubtitle;
        this.chosenCount = chosenCount;
    }
    /**
     * Uses the default DataBindingComponent from DataBindingUtil, which may be null when none has
     * been set.
     */
    @NonNull
    public static MvChosenSongSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MvChosenSongSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil returns the binding class registered for this layout. The cast fails
        // with ClassCastException if the layout is bound to a different class.
        return (MvChosenSongSelectionBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_song_selection_mv_chosen, root, attachToRoot, bindingComponent);
    }
}
