/*
 * Declares the typed view holder for the song search layout: fifteen view references and a
 * bindable view model. A subclass fills them once through the constructor after mapping the
 * inflated layout. Callers obtain an instance from inflate, which passes the layout resource to
 * DataBindingUtil and casts the result. They then supply the view model through setViewModel,
 * which the subclass implements to rebind visibilities.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel;
import tv.lorvenor.main.R;
import tv.lorvenor.recyclerview.MaxHeightRecyclerView;

/**
 * The fields are public and final, so views can be read directly but never replaced after
 * construction.
 */
public abstract class SongSelectionSearchBinding extends ViewDataBinding {
    // views
    @NonNull
    public final ImageView clearImage;
    /**
     * Filled from the view with id search_container_for_child_fragment in
     * SongSelectionSearchBindingImpl.
     */
    @NonNull
    public final FrameLayout containerFrame;
    /**
     * Filled from the view with id search_bar_area.
     */
    @NonNull
    public final View emptyDivider;
    /**
     * Filled from the view with id search_association_recyclerview.
     */
    @NonNull
    public final MaxHeightRecyclerView associationRecyclerView;
    /**
     * Its visibility follows the error state in the implementation.
     */
    @NonNull
    public final TextView historyTitleText;
    /**
     * Filled from the view with id search_history_recyclerview.
     */
    @NonNull
    public final RecyclerView historyRecyclerView;
    /**
     * Its visibility follows the loading state.
     */
    @NonNull
    public final ProgressBar progressBar;
    /**
     * Filled from the view with id search_edit_text.
     */
    @NonNull
    public final EditText searchEditText;
    /**
     * Filled from the view with id search_back.
     */
    @NonNull
    public final ImageView searchBarBackImage;
    /**
     * Shown only when the search is both empty and in error.
     */
    @NonNull
    public final ImageView searchBackImage;
    /**
     * Its visibility follows the error state, alongside searchButton and historyTitleText.
     */
    @NonNull
    public final ImageView searchClearImage;
    /**
     * Visible when there is no error.
     */
    @NonNull
    public final Button searchButton;
    /**
     * Shares its visibility with searchBackImage.
     */
    @NonNull
    public final TextView searchHintText;
    /**
     * Filled from the view with id song_selection_search_recyclerview.
     */
    @NonNull
    public final RecyclerView searchResultRecyclerView;
    /**
     * Filled from the view with id song_selection_search_smart_refresh_layout.
     */
    @NonNull
    public final SmartRefreshLayout smartRefreshLayout;
    // variables
    @Bindable
    protected SongSelectionViewModel viewModel;

    /**
     * Stores the bound views; inflation is done by the two inflate methods below.
     *
     * @param bindingComponent The binding component to use to create the binding.
     * @param root             The view on which we should find the binding views.
     * @param localFieldCount  The number of fields that need to be saved as field variables
     */
    protected SongSelectionSearchBinding(DataBindingComponent bindingComponent, View root,
                                         int localFieldCount,
                                         ProgressBar progressBar,
                                         ImageView searchBackImage,
                                         TextView searchHintText,
                                         Button searchButton,
                                         ImageView searchClearImage,
                                         TextView historyTitleText,
                                         MaxHeightRecyclerView associationRecyclerView,
                                         ImageView searchBarBackImage,
                                         View emptyDivider,
                                         FrameLayout containerFrame,
                                         EditText searchEditText,
                                         RecyclerView historyRecyclerView,
                                         ImageView clearImage,
                                         RecyclerView searchResultRecyclerView,
                                         SmartRefreshLayout smartRefreshLayout
    ) {
        // localFieldCount sizes the observable registration slots; the implementation passes 3.
        super(bindingComponent, root, localFieldCount);
        // The parameter order differs from the field order, so subclasses must pass views in this
        // constructor's order. Two ImageViews swapped would compile but wire the wrong view.
        this.progressBar = progressBar;
        this.searchBackImage = searchBackImage;
        this.searchHintText = searchHintText;
        this.searchButton = searchButton;
        this.searchClearImage = searchClearImage;
        this.historyTitleText = historyTitleText;
        this.associationRecyclerView = associationRecyclerView;
        this.searchBarBackImage = searchBarBackImage;
        this.emptyDivider = emptyDivider;
        this.containerFrame = containerFrame;
        this.searchEditText = searchEditText;
        this.historyRecyclerView = historyRecyclerView;
        this.clearImage = clearImage;
        this.searchResultRecyclerView = searchResultRecyclerView;
        this.smartRefreshLayout = smartRefreshLayout;
    }

    @NonNull
    public static SongSelectionSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the application's default binding component, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SongSelectionSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast holds because DataBindingUtil creates the binding class that belongs to
        // fragment_song_selection_search.
        return (SongSelectionSearchBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_song_selection_search, root, attachToRoot, bindingComponent);
    }

    /**
     * Implementations store the view model and schedule a rebind.
     */
    public abstract void setViewModel(@Nullable SongSelectionViewModel ViewModel);
}
