/*
 * Declares the view references and the bindable SongSelectionViewModel for the
 * fragment_song_selection layout, and inflates that layout through DataBindingUtil.
 * SongSelectionFragmentBindingImpl takes each view from its bindings array, passes 3 as the
 * observable field count and implements setViewModel. Of these views, the implementation changes
 * only the visibility of loadingProgress and of the chosen and close groups. The others are plain
 * references for the code that uses the binding.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Guideline;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel;
import tv.lorvenor.main.R;

public abstract class SongSelectionFragmentBinding extends ViewDataBinding {

    /**
     * Its loading, empty and hasMore fields drive the visibilities in the implementation. While it
     * is null, none of those fields is observed.
     */
    @Bindable
    protected SongSelectionViewModel mViewModel;
    /**
     * The implementation stores the model, sets its dirty bit and requests a rebind, so the views
     * change on the next binding pass rather than during this call.
     */
    public abstract void setViewModel(@Nullable SongSelectionViewModel viewModel);
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final FrameLayout containerForChildFragment;
    @NonNull
    public final FrameLayout containerForFullscreenChildFragment;
    @NonNull
    public final CoordinatorLayout contentCoordinatorLayout;
    @NonNull
    public final ImageView entrySearch;
    @NonNull
    public final ImageView entrySingers;
    @NonNull
    public final TextView entrySingersText;
    @NonNull
    public final ImageView entrySongs;
    @NonNull
    public final TextView entrySongsSearch;
    @NonNull
    public final TextView entrySongsText;
    @NonNull
    public final View greyArea;
    @NonNull
    public final Guideline guidelineTopBottomDivider;
    /**
     * VISIBLE while the view model's loading field is true. GONE when it is false, null or unset.
     */
    @NonNull
    public final ProgressBar loadingProgress;
    @NonNull
    public final TextView mvChosenCount;
    @NonNull
    public final TextView mvChosenCountHidden;
    /**
     * chosenButton, chosenIcon and chosenTitle are shown together only when empty and hasMore are
     * both true.
     */
    @NonNull
    public final Button chosenButton;
    @NonNull
    public final ImageView chosenIcon;
    @NonNull
    public final TextView chosenTitle;
    /**
     * closeButton, closeIcon and closeText are shown together when hasMore is false or unset,
     * which includes having no view model.
     */
    @NonNull
    public final Button closeButton;
    @NonNull
    public final ImageView closeIcon;
    @NonNull
    public final TextView closeText;
    @NonNull
    public final Guideline oneThirdGuideline;
    @NonNull
    public final ImageView songSelectionAreaClose;
    @NonNull
    public final View songSelectionAreaTitleArea;
    @NonNull
    public final RecyclerView songSelectionHotRecyclerView;
    @NonNull
    public final SmartRefreshLayout songSelectionHotSmartRefreshLayout;
    @NonNull
    public final Guideline twoThirdGuideline;
    /**
     * Parameters follow the field order. The implementation passes each view from a fixed slot of
     * its bindings array, so reordering them here needs the same change there.
     */
    protected SongSelectionFragmentBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , CollapsingToolbarLayout collapsingToolbar
        , FrameLayout containerForChildFragment
        , FrameLayout containerForFullscreenChildFragment
        , CoordinatorLayout contentCoordinatorLayout
        , ImageView entrySearch
        , ImageView entrySingers
        , TextView entrySingersText
        , ImageView entrySongs
        , TextView entrySongsSearch
        , TextView entrySongsText
        , View greyArea
        , Guideline guidelineTopBottomDivider
        , ProgressBar loadingProgress
        , TextView mvChosenCount
        , TextView mvChosenCountHidden
        , Button chosenButton
        , ImageView chosenIcon
        , TextView chosenTitle
        , Button closeButton
        , ImageView closeIcon
        , TextView closeText
        , Guideline oneThirdGuideline
        , ImageView songSelectionAreaClose
        , View songSelectionAreaTitleArea
        , RecyclerView songSelectionHotRecyclerView
        , SmartRefreshLayout songSelectionHotSmartRefreshLayout
        , Guideline twoThirdGuideline
    ) {
        super(bindingComponent, root, localFieldCount);
        this.collapsingToolbar = collapsingToolbar;
        this.containerForChildFragment = containerForChildFragment;
        this.containerForFullscreenChildFragment = containerForFullscreenChildFragment;
        this.contentCoordinatorLayout = contentCoordinatorLayout;
        this.entrySearch = entrySearch;
        this.entrySingers = entrySingers;
        this.entrySingersText = entrySingersText;
        this.entrySongs = entrySongs;
        this.entrySongsSearch = entrySongsSearch;
        this.entrySongsText = entrySongsText;
        this.greyArea = greyArea;
        this.guidelineTopBottomDivider = guidelineTopBottomDivider;
        this.loadingProgress = loadingProgress;
        this.mvChosenCount = mvChosenCount;
        this.mvChosenCountHidden = mvChosenCountHidden;
        this.chosenButton = chosenButton;
        this.chosenIcon = chosenIcon;
        this.chosenTitle = chosenTitle;
        this.closeButton = closeButton;
        this.closeIcon = closeIcon;
        this.closeText = closeText;
        this.oneThirdGuideline = oneThirdGuideline;
        this.songSelectionAreaClose = songSelectionAreaClose;
        this.songSelectionAreaTitleArea = songSelectionAreaTitleArea;
        this.songSelectionHotRecyclerView = songSelectionHotRecyclerView;
        this.songSelectionHotSmartRefreshLayout = songSelectionHotSmartRefreshLayout;
        this.twoThirdGuideline = twoThirdGuideline;
    }
    /**
     * Delegates with the default DataBindingComponent, which may be null.
     */
    @NonNull
    public static SongSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SongSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on DataBindingUtil returning the binding class registered for
        // fragment_song_selection, which is SongSelectionFragmentBindingImpl.
        return (SongSelectionFragmentBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_song_selection, root, attachToRoot, bindingComponent);
    }
}
