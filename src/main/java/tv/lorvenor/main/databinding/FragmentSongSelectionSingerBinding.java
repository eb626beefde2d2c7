/*
 * Abstract data-binding holder for the fragment_song_selection_singer layout. The constructor
 * keeps each view of that layout in a final field, and the static inflate methods build the layout
 * and return the binding that the data-binding library creates for it. Callers inflate, then pass
 * a SongSelectionViewModel to setViewModel. Concrete subclasses such as SongSelectionSingerBinding
 * implement setViewModel: they store the model in viewModel and drive the visibility of the
 * search, clear and side-bar views from its observable states.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel;
import tv.lorvenor.main.R;
import tv.lorvenor.widget.quicksidebar.QuickSideBarTipsView;
import tv.lorvenor.widget.quicksidebar.QuickSideBarView;

public abstract class FragmentSongSelectionSingerBinding extends ViewDataBinding {
    /**
     * Subclasses pass the views already resolved from the inflated layout, in exactly this
     * parameter order, so reordering or adding parameters means changing every subclass's super
     * call. _localFieldCount is the number of observable slots the subclass registers;
     * SongSelectionSingerBinding passes 2.
     */
    protected FragmentSongSelectionSingerBinding(DataBindingComponent _bindingComponent,
                                                 View _root,
                                                 int _localFieldCount,
                                                 ProgressBar loadingProgressBar,
                                                 Button searchButton,
                                                 ImageView searchIcon,
                                                 TextView searchText,
                                                 Button clearButton,
                                                 ImageView clearIcon,
                                                 TextView clearText,
                                                 QuickSideBarTipsView sideBarTipsView,
                                                 QuickSideBarView sideBarView,
                                                 FrameLayout childFragmentContainer,
                                                 RecyclerView recyclerView,
                                                 SmartRefreshLayout refreshLayout,
                                                 TextView titleView,
                                                 View titleArea,
                                                 ImageView titleAreaBackIcon,
                                                 ImageView titleAreaSearchIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingProgressBar = loadingProgressBar;
        this.searchButton = searchButton;
        this.searchIcon = searchIcon;
        this.searchText = searchText;
        this.clearButton = clearButton;
        this.clearIcon = clearIcon;
        this.clearText = clearText;
        this.sideBarTipsView = sideBarTipsView;
        this.sideBarView = sideBarView;
        this.childFragmentContainer = childFragmentContainer;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.titleView = titleView;
        this.titleArea = titleArea;
        this.titleAreaBackIcon = titleAreaBackIcon;
        this.titleAreaSearchIcon = titleAreaSearchIcon;
    }

    /**
     * Implementations store the model, mark it dirty and request a rebind. Null is accepted, and
     * the shown subclass then reads every state as false through safeUnbox.
     */
    public abstract void setViewModel(@Nullable SongSelectionViewModel viewModel);

    @NonNull
    public final ProgressBar loadingProgressBar;
    @NonNull
    public final Button searchButton;
    @NonNull
    public final ImageView searchIcon;
    @NonNull
    public final TextView searchText;
    @NonNull
    public final Button clearButton;
    @NonNull
    public final ImageView clearIcon;
    @NonNull
    public final TextView clearText;
    @NonNull
    public final QuickSideBarTipsView sideBarTipsView;
    @NonNull
    public final QuickSideBarView sideBarView;
    @NonNull
    public final FrameLayout childFragmentContainer;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final View titleArea;
    @NonNull
    public final ImageView titleAreaBackIcon;
    @NonNull
    public final ImageView titleAreaSearchIcon;
    @Bindable
    protected SongSelectionViewModel viewModel;

    /**
     * Delegates with DataBindingUtil's default component, which is null unless the application has
     * installed one.
     */
    @NonNull
    public static FragmentSongSelectionSingerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the new view is not added
     * to it. The cast relies on the library mapping R.layout.fragment_song_selection_singer to a
     * subclass of this type, and it throws ClassCastException if the mapping differs.
     */
    @NonNull
    public static FragmentSongSelectionSingerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentSongSelectionSingerBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_song_selection_singer, root, attachToRoot, bindingComponent);
    }
}
