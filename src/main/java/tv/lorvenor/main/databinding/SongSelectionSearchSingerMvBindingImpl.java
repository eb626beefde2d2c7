/*
 * Concrete binding that keeps a loading progress bar and two groups of button, image and text
 * views in step with three ObservableField<Boolean> states of a SongSelectionViewModel.
 * setViewModel and the change callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the object lock, re-reads only the
 * states the bits cover, re-registers observers in slots 0 to 2, and applies visibility. The
 * progress bar follows the loading state, and the secondary group shows unless the error state is
 * true. The primary group shows only when the empty and error states are both true.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel;
import tv.lorvenor.main.R;
import tv.lorvenor.main.BR;

public class SongSelectionSearchSingerMvBindingImpl extends SongSelectionSearchSingerMvBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views found by id to indices 8 to 12 of the bindings array. Index 0 is the root, and
     * indices 1 to 7 hold the seven views whose visibility this class sets.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x10 before
     * any binding runs.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.title_area, 8);
        sViewsWithIds.put(R.id.search_back, 9);
        sViewsWithIds.put(R.id.singer_name, 10);
        sViewsWithIds.put(R.id.song_selection_search_singer_mv_smart_refresh_layout, 11);
        sViewsWithIds.put(R.id.song_selection_search_singer_mv_recyclerview, 12);
    }

    public SongSelectionSearchSingerMvBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the size of the bindings array, covering indices 0 to 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private SongSelectionSearchSingerMvBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable slots used with updateRegistration and onFieldChange: 0
        // for loading, 1 for empty and 2 for error. The casts must follow the superclass
        // constructor's parameter order.
        super(bindingComponent, root, 3
                , (ProgressBar) bindings[1]
                , (Button) bindings[7]
                , (ImageView) bindings[6]
                , (TextView) bindings[5]
                , (Button) bindings[4]
                , (ImageView) bindings[3]
                , (TextView) bindings[2]
                , (ImageView) bindings[9]
                , (TextView) bindings[10]
                , (RecyclerView) bindings[12]
                , (SmartRefreshLayout) bindings[11]
                , (View) bindings[8]
        );
        // Clears the tags that mapBindings used to locate the bound views, so those tags are no
        // longer read as binding markers.
        this.progressBar.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.primaryButton.setTag(null);
        this.primaryImage.setTag(null);
        this.primaryText.setTag(null);
        this.secondaryButton.setTag(null);
        this.secondaryImage.setTag(null);
        this.secondaryText.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so the views reflect the (initially null) model before
        // any setter runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is included in every mask that executeBindings tests, so an invalidation
            // refreshes all seven bound views.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable id is ignored and reported as not set by returning false.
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
            // 0x8 is part of all three masks, so a new model re-reads every state and moves each
            // observer to the new model's fields.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that updateRegistration assigned in executeBindings. Each slot
        // sets its own dirty bit, and an unknown slot triggers no rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelLoading((ObservableField<Boolean>) object, fieldId);
            case 1:
                return onChangeViewModelEmpty((ObservableField<Boolean>) object, fieldId);
            case 2:
                return onChangeViewModelRetry((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelLoading(ObservableField<Boolean> ViewModelLoading, int fieldId) {
        // Only BR._all, the id an ObservableField reports when set, marks the state dirty.
        // Returning true asks the base class to schedule a rebind.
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

    private boolean onChangeViewModelRetry(ObservableField<Boolean> ViewModelRetry, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing the flags in one locked step means a change that arrives during
        // this pass sets fresh bits and triggers another rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SongSelectionViewModel viewModel = this.viewModel;
        Boolean viewModelRetryGet = null;
        ObservableField<Boolean> viewModelRetry = null;
        boolean viewModelEmptyGet;
        int secondaryVisibility;
        int progressBarVisibility;

        // 0x1f covers all five input bits, so this block runs whenever anything is dirty.
        if ((dirtyFlags & 0x1fL) != 0) {
            // 0x19 is loading (0x1), viewModel (0x8) and all (0x10): exactly the inputs the
            // progress bar depends on.
            if ((dirtyFlags & 0x19L) != 0) {
                ObservableField<Boolean> viewModelLoading = viewModel != null ? viewModel.getSearchMvLoadingState() : null;
                // Moves the slot-0 observer to this field, or drops it when the field is null, so
                // later set calls on the field reach onFieldChange.
                updateRegistration(0, viewModelLoading);
                // safeUnbox turns a null field or a null value into false, which hides the
                // progress bar.
                boolean viewModelLoadingGet = safeUnbox(viewModelLoading != null ? viewModelLoading.get() : null);
                if ((dirtyFlags & 0x19L) != 0) {
                    if (viewModelLoadingGet) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
                progressBarVisibility = viewModelLoadingGet ? View.VISIBLE : View.GONE;
            } else {
                // The progress bar is only updated under the same 0x19 mask, so this placeholder
                // is never applied.
                progressBarVisibility = 0;
            }
            // 0x1e is empty, error, viewModel and all. The error bit is included because the
            // primary group depends on both the empty and error states.
            if ((dirtyFlags & 0x1eL) != 0) {
                ObservableField<Boolean> viewModelEmpty = viewModel != null ? viewModel.getSearchMvEmptyState() : null;
                updateRegistration(1, viewModelEmpty);
                viewModelEmptyGet = safeUnbox(viewModelEmpty != null ? viewModelEmpty.get() : null);
                if ((dirtyFlags & 0x1eL) != 0) {
                    if (viewModelEmptyGet) {
                        // 0x400 marks a true empty state, so the block below re-reads the retry
                        // state for the primary group.
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
            } else {
                viewModelEmptyGet = false;
            }
            // 0x1c is error (0x4), viewModel and all: the inputs the secondary group depends on.
            if ((dirtyFlags & 0x1cL) != 0) {
                viewModelRetry = viewModel != null ? viewModel.getSearchMvErrorState() : null;
                updateRegistration(2, viewModelRetry);
                if (viewModelRetry != null) {
                    viewModelRetryGet = viewModelRetry.get();
                }
                // A null field or null value counts as false, so the secondary group is visible
                // unless the error state is explicitly true.
                boolean viewModelRetryGetNot = !safeUnbox(viewModelRetryGet);
                if ((dirtyFlags & 0x1cL) != 0) {
                    if (viewModelRetryGetNot) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }
                secondaryVisibility = viewModelRetryGetNot ? View.VISIBLE : View.GONE;
            } else {
                viewModelRetryGet = null;
                secondaryVisibility = 0;
            }
        } else {
            viewModelRetryGet = null;
            secondaryVisibility = 0;
            progressBarVisibility = 0;
            viewModelEmptyGet = false;
        }
        // the retry state is only needed for the primary views while the list is empty
        if ((dirtyFlags & 0x400L) != 0) {
            ObservableField<Boolean> retryField = viewModel != null ? viewModel.getSearchMvErrorState() : viewModelRetry;
            updateRegistration(2, retryField);
            if (retryField != null) {
                viewModelRetryGet = retryField.get();
            }
        }
        int primaryVisibility;
        if ((dirtyFlags & 0x1eL) != 0) {
            // Example: empty true and retry true gives VISIBLE. Empty true and retry null unboxes
            // to false and gives GONE. Empty false picks Boolean.FALSE and gives GONE whatever
            // retry holds.
            boolean showPrimary = safeUnbox(viewModelEmptyGet ? viewModelRetryGet : Boolean.FALSE);
            if ((dirtyFlags & 0x1eL) != 0) {
                if (showPrimary) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            primaryVisibility = showPrimary ? View.VISIBLE : View.GONE;
        } else {
            primaryVisibility = 0;
        }
        // Example: when only the retry field changes, dirtyFlags is 0x4. Since 0x4 & 0x19 is 0,
        // the progress bar keeps its visibility while both groups are recomputed.
        if ((dirtyFlags & 0x19L) != 0) {
            this.progressBar.setVisibility(progressBarVisibility);
        }
        if ((dirtyFlags & 0x1eL) != 0) {
            this.primaryButton.setVisibility(primaryVisibility);
            this.primaryImage.setVisibility(primaryVisibility);
            this.primaryText.setVisibility(primaryVisibility);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            this.secondaryButton.setVisibility(secondaryVisibility);
            this.secondaryImage.setVisibility(secondaryVisibility);
            this.secondaryText.setVisibility(secondaryVisibility);
        }
    }

    /* flag mapping
        flag 0 (0x1L): viewModel.searchMvLoadingState
        flag 1 (0x2L): viewModel.searchMvEmptyState
        flag 2 (0x4L): viewModel.searchMvErrorState
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): all bindings
    flag mapping end*/
}
