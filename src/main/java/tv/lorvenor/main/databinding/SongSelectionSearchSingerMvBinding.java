/*
 * Declares the typed view holder for the singer MV search layout: twelve view references and a
 * bindable view model. A subclass assigns them once through the protected constructor after
 * mapping the inflated layout. Callers get an instance from inflate, which passes the layout
 * resource to DataBindingUtil and casts the result. They then hand over the view model through the
 * abstract setViewModel.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel;
import tv.lorvenor.main.R;

/**
 * Public final fields let callers reach views directly, but each is fixed at construction.
 */
public abstract class SongSelectionSearchSingerMvBinding extends ViewDataBinding {
    // views
    @NonNull
    public final View divider;
    @NonNull
    public final Button primaryButton;
    @NonNull
    public final ImageView primaryImage;
    @NonNull
    public final TextView primaryText;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final Button secondaryButton;
    @NonNull
    public final ImageView secondaryImage;
    @NonNull
    public final TextView secondaryText;
    @NonNull
    public final SmartRefreshLayout smartRefreshLayout;
    @NonNull
    public final ImageView tertiaryImage;
    @NonNull
    public final TextView tertiaryText;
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
    protected SongSelectionSearchSingerMvBinding(DataBindingComponent bindingComponent, View root,
                                                 int localFieldCount,
                                                 ProgressBar progressBar,
                                                 Button primaryButton,
                                                 ImageView primaryImage,
                                                 TextView primaryText,
                                                 Button secondaryButton,
                                                 ImageView secondaryImage,
                                                 TextView secondaryText,
                                                 ImageView tertiaryImage,
                                                 TextView tertiaryText,
                                                 RecyclerView recyclerView,
                                                 SmartRefreshLayout smartRefreshLayout,
                                                 View divider
    ) {
        // localFieldCount sets how many observable fields a subclass can register.
        super(bindingComponent, root, localFieldCount);
        // The parameter order runs from progress bar to divider and differs from the declaration
        // order. Subclasses must follow the constructor order: swapping two views of the same
        // type, such as the Button, ImageView or TextView groups, would compile but wire the wrong
        // view.
        this.progressBar = progressBar;
        this.primaryButton = primaryButton;
        this.primaryImage = primaryImage;
        this.primaryText = primaryText;
        this.secondaryButton = secondaryButton;
        this.secondaryImage = secondaryImage;
        this.secondaryText = secondaryText;
        this.tertiaryImage = tertiaryImage;
        this.tertiaryText = tertiaryText;
        this.recyclerView = recyclerView;
        this.smartRefreshLayout = smartRefreshLayout;
        this.divider = divider;
    }

    @NonNull
    public static SongSelectionSearchSingerMvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the application's default binding component, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SongSelectionSearchSingerMvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on DataBindingUtil creating the binding class that belongs to
        // fragment_song_selection_search_singer_mv.
        return (SongSelectionSearchSingerMvBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_song_selection_search_singer_mv, root, attachToRoot, bindingComponent);
    }

    /**
     * Implementations store the view model and request a rebind.
     */
    public abstract void setViewModel(@Nullable SongSelectionViewModel ViewModel);
}
