/*
 * Concrete binding for the singer list layout. It sets the visibility of the search and clear
 * button groups and of the side bar from two ObservableField<Boolean> states of a
 * SongSelectionViewModel: the list error state in slot 0 and the list empty state in slot 1. As in
 * SongSelectionSearchSingerMvBindingImpl, setters and change callbacks only set bits in
 * mDirtyFlags and request a rebind, while executeBindings consumes those bits, re-registers
 * observers and applies the results. The clear group shows unless the error state is true, and the
 * side bar hides while the list is empty. The search group shows only when the list is empty and
 * the error state is true.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel;
import tv.lorvenor.main.R;
import tv.lorvenor.main.BR;
import tv.lorvenor.widget.quicksidebar.QuickSideBarTipsView;
import tv.lorvenor.widget.quicksidebar.QuickSideBarView;

public class SongSelectionSingerBinding extends FragmentSongSelectionSingerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x8 before
     * the first bind.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.title_area, 8);
        sViewsWithIds.put(R.id.title_area_search, 9);
        sViewsWithIds.put(R.id.title, 10);
        sViewsWithIds.put(R.id.title_area_back, 11);
        sViewsWithIds.put(R.id.song_selection_singer_smart_refresh_layout, 12);
        sViewsWithIds.put(R.id.song_selection_singer_recyclerview, 13);
        sViewsWithIds.put(R.id.quickSideBarTipsView, 14);
        sViewsWithIds.put(R.id.loading_progress_bar, 15);
        sViewsWithIds.put(R.id.singer_container_for_child_fragment, 16);
    }

    public SongSelectionSingerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the size of the bindings array, covering indices 0 to 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private SongSelectionSingerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable slots, 0 and 1, used with updateRegistration. The cast
        // order must match FragmentSongSelectionSingerBinding's constructor parameters.
        super(bindingComponent, root, 2
                , (ProgressBar) bindings[15]
                , (Button) bindings[7]
                , (ImageView) bindings[6]
                , (TextView) bindings[5]
                , (Button) bindings[4]
                , (ImageView) bindings[3]
                , (TextView) bindings[2]
                , (QuickSideBarTipsView) bindings[14]
                , (QuickSideBarView) bindings[1]
                , (FrameLayout) bindings[16]
                , (RecyclerView) bindings[13]
                , (SmartRefreshLayout) bindings[12]
                , (TextView) bindings[10]
                , (View) bindings[8]
                , (ImageView) bindings[11]
                , (ImageView) bindings[9]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tags mapBindings used to find the bound views.
        this.rootLayout.setTag(null);
        this.searchButton.setTag(null);
        this.searchIcon.setTag(null);
        this.searchText.setTag(null);
        this.clearButton.setTag(null);
        this.clearIcon.setTag(null);
        this.clearText.setTag(null);
        this.sideBarView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is part of the 0xf, 0xd and 0xe masks, so every bound view is refreshed.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Other variable ids are ignored, and false reports them as not set.
        if (BR.viewModel == variableId) {
            setViewModel((SongSelectionViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SongSelectionViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x4 lies in every mask, so a new model re-reads both states and moves both observers
            // to its fields.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 holds the error state registered in executeBindings, so its changes pass through
        // onChangeViewModelLoading and set 0x1, the bit the 0xd mask reads for the clear group.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelLoading((ObservableField<Boolean>) object, fieldId);
            case 1:
                return onChangeViewModelEmpty((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelLoading(ObservableField<Boolean> ViewModelLoading, int fieldId) {
        // Only BR._all, which ObservableField reports on set, marks the slot dirty. Returning true
        // makes the base class schedule a rebind.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelEmpty(ObservableField<Boolean> ViewModelEmpty, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the flags under the lock lets a change during this pass set new bits
        // and schedule another rebind.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SongSelectionViewModel viewModel = this.viewModel;
        // Starts as View.VISIBLE (0) and is switched to GONE only when the search group is not to
        // be shown.
        int searchVisibility = 0;
        ObservableField<Boolean> viewModelError;
        Boolean viewModelErrorGet;
        int clearVisibility;
        boolean viewModelEmptyGet;
        int sideBarVisibility;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd is error (0x1), viewModel (0x4) and all (0x8).
            if ((dirtyFlags & 0xdL) != 0) {
                viewModelError = viewModel != null ? viewModel.getSingerListErrorState() : null;
                updateRegistration(0, viewModelError);
                viewModelErrorGet = viewModelError != null ? viewModelError.get() : null;
                // A null field or null value counts as false, so the clear group stays visible
                // unless the error state is explicitly true.
                boolean viewModelErrorGetNot = !safeUnbox(viewModelErrorGet);
                if ((dirtyFlags & 0xdL) != 0) {
                    if (viewModelErrorGetNot) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                clearVisibility = viewModelErrorGetNot ? View.VISIBLE : View.GONE;
            } else {
                viewModelError = null;
                viewModelErrorGet = null;
                clearVisibility = 0;
            }

            // Read on every pass that reaches this branch, even when only the error bit is dirty,
            // because the search group needs both states.
            ObservableField<Boolean> viewModelEmpty = viewModel != null ? viewModel.getSingerListEmptyState() : null;
            updateRegistration(1, viewModelEmpty);
            viewModelEmptyGet = safeUnbox(viewModelEmpty != null ? viewModelEmpty.get() : null);
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModelEmptyGet) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            // Always true inside this branch, so 0x80 is set whenever the list is empty, which
            // makes the block below re-read the error state.
            if ((dirtyFlags & 0xfL) != 0) {
                if (viewModelEmptyGet) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            // Example: a change to the empty field alone gives dirtyFlags 0x2, and since 0x2 & 0xe
            // is nonzero, a true empty state yields GONE. When only 0x1 is dirty the result is
            // VISIBLE, but it is not applied, because the side bar is only updated under the same
            // 0xe mask.
            sideBarVisibility = (dirtyFlags & 0xeL) != 0 && viewModelEmptyGet ? View.GONE : View.VISIBLE;
        } else {
            viewModelError = null;
            viewModelErrorGet = null;
            clearVisibility = 0;
            viewModelEmptyGet = false;
            sideBarVisibility = 0;
        }
        // the error state is only needed for the search views while the list is empty
        if ((dirtyFlags & 0x80L) != 0) {
            if (viewModel != null) {
                viewModelError = viewModel.getSingerListErrorState();
            }
            updateRegistration(0, viewModelError);
            if (viewModelError != null) {
                viewModelErrorGet = viewModelError.get();
            }
        }
        if ((dirtyFlags & 0xfL) != 0) {
            // Example: empty true and error true leaves searchVisibility at VISIBLE. Empty true
            // and error null unboxes to false and gives GONE. Empty false picks Boolean.FALSE and
            // gives GONE.
            boolean showSearch = safeUnbox(viewModelEmptyGet ? viewModelErrorGet : Boolean.FALSE);
            if ((dirtyFlags & 0xfL) != 0) {
                if (showSearch) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            if (!showSearch) {
                searchVisibility = View.GONE;
            }
        }
        // Uses the full 0xf mask because the search group depends on both states and on the model.
        if ((dirtyFlags & 0xfL) != 0) {
            this.searchButton.setVisibility(searchVisibility);
            this.searchIcon.setVisibility(searchVisibility);
            this.searchText.setVisibility(searchVisibility);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.clearButton.setVisibility(clearVisibility);
            this.clearIcon.setVisibility(clearVisibility);
            this.clearText.setVisibility(clearVisibility);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.sideBarView.setVisibility(sideBarVisibility);
        }
    }

    /* flag mapping
        flag 0 (0x1L): viewModel.singerListErrorState
        flag 1 (0x2L): viewModel.singerListEmptyState
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): all bindings
    flag mapping end*/
}
