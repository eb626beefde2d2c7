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
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel;
import tv.lorvenor.main.R;

/**
 * Binding for fragment_song_selection_mv_chosen_history. It holds the four views that have ids and
 * the viewModel variable. Writing the views is left to a subclass through setViewModel.
 */
public abstract class MvChosenHistoryBinding extends ViewDataBinding {
    // views
    @NonNull
    public final ImageView backImage;
    @NonNull
    public final TextView emptyHintText;
    @NonNull
    public final RecyclerView mvChosenHistoryRecyclerView;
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
    protected MvChosenHistoryBinding(DataBindingComponent bindingComponent, View root,
                                     int localFieldCount,
                                     RecyclerView mvChosenHistoryRecyclerView,
                                     SmartRefreshLayout smartRefreshLayout,
                                     ImageView backImage,
                                     TextView emptyHintText
    ) {
        // localFieldCount is the number of observable fields the subclass will register.
        // MvChosenHistoryBindingImpl passes 1.
        super(bindingComponent, root, localFieldCount);
        this.mvChosenHistoryRecyclerView = mvChosenHistoryRecyclerView;
        this.smartRefreshLayout = smartRefreshLayout;
        this.backImage = backImage;
        this.emptyHintText = emptyHintText;
    }

    @NonNull
    public static MvChosenHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the component set as the default in DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MvChosenHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast holds only while this layout inflates to a binding of this type. When
        // attachToRoot is false, root only supplies layout parameters.
        return (MvChosenHistoryBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_song_selection_mv_chosen_history, root, attachToRoot, bindingComponent);
    }

    public abstract void setViewModel(@Nullable SongSelectionViewModel ViewModel);
}
