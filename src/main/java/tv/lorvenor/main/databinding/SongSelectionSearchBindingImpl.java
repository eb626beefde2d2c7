/*
 * Drives the visibility of six views in the song search layout from three Boolean fields on the
 * view model: empty state, error state and loading state, registered in slots 0, 1 and 2. A change
 * to one of these fields sets bit 0x1, 0x2 or 0x4; setViewModel sets 0x8 and invalidateAll sets
 * 0x10, all in mDirtyFlags under the lock. executeBindings recomputes only the visibilities whose
 * inputs are dirty. The progress bar follows loading; the search button, clear image and history
 * title show when there is no error; the back image and hint text show only when the search is
 * empty and in error.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;
import tv.lorvenor.recyclerview.MaxHeightRecyclerView;

/**
 * Views in slots 1 to 6 carry bound visibilities; the others are passed through to
 * SongSelectionSearchBinding untouched.
 */
public class SongSelectionSearchBindingImpl extends SongSelectionSearchBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 7 to 15 are views found by id; slots 0 to 6 are the tagged root and the six views
        // with visibility bindings.
        sViewsWithIds.put(R.id.search_bar_area, 7);
        sViewsWithIds.put(R.id.search_back, 8);
        sViewsWithIds.put(R.id.search_keyword_clear, 9);
        sViewsWithIds.put(R.id.search_edit_text, 10);
        sViewsWithIds.put(R.id.song_selection_search_smart_refresh_layout, 11);
        sViewsWithIds.put(R.id.song_selection_search_recyclerview, 12);
        sViewsWithIds.put(R.id.search_history_recyclerview, 13);
        sViewsWithIds.put(R.id.search_association_recyclerview, 14);
        sViewsWithIds.put(R.id.search_container_for_child_fragment, 15);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public SongSelectionSearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Sixteen slots cover indexes 0 to 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private SongSelectionSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three registration slots, one per observed field.
        super(bindingComponent, root, 3
                , (ProgressBar) bindings[1]
                , (ImageView) bindings[6]
                , (TextView) bindings[5]
                , (Button) bindings[4]
                , (ImageView) bindings[3]
                , (TextView) bindings[2]
                , (MaxHeightRecyclerView) bindings[14]
                , (ImageView) bindings[8]
                , (View) bindings[7]
                , (FrameLayout) bindings[15]
                , (EditText) bindings[10]
                , (RecyclerView) bindings[13]
                , (ImageView) bindings[9]
                , (RecyclerView) bindings[12]
                , (SmartRefreshLayout) bindings[11]
        );
        // Clears the tags mapBindings used to locate the root and the six bound views.
        this.progressBar.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.searchBackImage.setTag(null);
        this.searchHintText.setTag(null);
        this.searchButton.setTag(null);
        this.searchClearImage.setTag(null);
        this.historyTitleText.setTag(null);
        setRootTag(root);
        // The first pass sets all six visibilities even before a view model arrives. Because null
        // fields read as false, the progress bar, back image and hint text start GONE and the
        // three error-driven views start VISIBLE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 passes each of the masks 0x1f, 0x1b, 0x1a and 0x1c, so older bits are not
            // needed.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable is accepted; other ids return false.
        if (BR.viewModel == variableId) {
            setViewModel((SongSelectionViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SongSelectionViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x8 is in every recompute mask, so a new view model refreshes all three groups of
            // views.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls: 0 is empty state, 1 is error state, 2
        // is loading state.
        switch (localFieldId) {
            case 0:
                return onBoundFieldZeroChanged((ObservableField<Boolean>) object, fieldId);
            case 1:
                return onBoundFieldOneChanged((ObservableField<Boolean>) object, fieldId);
            case 2:
                return onBoundFieldTwoChanged((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onBoundFieldZeroChanged(ObservableField<Boolean> BoundField, int fieldId) {
        // A whole-value change of the empty-state field marks 0x1.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onBoundFieldOneChanged(ObservableField<Boolean> BoundField, int fieldId) {
        // A whole-value change of the error-state field marks 0x2.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onBoundFieldTwoChanged(ObservableField<Boolean> BoundField, int fieldId) {
        // A whole-value change of the loading-state field marks 0x4.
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
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags under the lock lets changes made during this pass
            // trigger another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SongSelectionViewModel viewModel = this.viewModel;
        boolean searchEmptyStateGet;
        ObservableField<Boolean> searchErrorState;
        Boolean searchErrorStateGet;
        int searchErrorVisibility;
        int searchLoadingVisibility;

        // Nothing in this block runs unless a field, the view model or full invalidation is dirty.
        if ((dirtyFlags & 0x1fL) != 0) {

            // 0x1b includes the error bit 0x2 because the empty-and-error visibility depends on
            // both fields, so an error change also re-reads the empty state.
            if ((dirtyFlags & 0x1bL) != 0) {
                ObservableField<Boolean> searchEmptyState = null;
                if (viewModel != null) {
                    // read viewModel.getSearchEmptyState()
                    searchEmptyState = viewModel.getSearchEmptyState();
                }
                // Re-registering follows a field replaced on the view model; a null field
                // unregisters slot 0.
                updateRegistration(0, searchEmptyState);
                // read viewModel.getSearchEmptyState().get()
                searchEmptyStateGet = ViewDataBinding.safeUnbox(searchEmptyState != null ? searchEmptyState.get() : null);
                if ((dirtyFlags & 0x1bL) != 0) {
                    if (searchEmptyStateGet) {
                        // 0x40 marks an empty result and triggers the extra error read further
                        // down; 0x20 marks a non-empty one.
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }
            } else {
                // This placeholder leaves 0x40 unset, so the error is not re-read below.
                searchEmptyStateGet = false;
            }
            // 0x1a leaves out the empty bit because the error-driven views depend only on the
            // error field and the view model.
            if ((dirtyFlags & 0x1aL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getSearchErrorState()
                    searchErrorState = viewModel.getSearchErrorState();
                } else {
                    searchErrorState = null;
                }
                // Slot 1 follows the current error field and is unregistered when it is null.
                updateRegistration(1, searchErrorState);
                if (searchErrorState != null) {
                    // read viewModel.getSearchErrorState().get()
                    searchErrorStateGet = searchErrorState.get();
                } else {
                    searchErrorStateGet = null;
                }
                // Null reads as false, so a missing error state counts as no error and keeps the
                // three views visible.
                boolean noSearchError = !ViewDataBinding.safeUnbox(searchErrorStateGet);
                if ((dirtyFlags & 0x1aL) != 0) {
                    if (noSearchError) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
                // Example: error TRUE gives GONE for the search button, clear image and history
                // title; FALSE or null gives VISIBLE.
                searchErrorVisibility = ((noSearchError) ? (View.VISIBLE) : (View.GONE));
            } else {
                searchErrorState = null;
                searchErrorStateGet = null;
                // The placeholder 0 is never applied, because the setters below use the same 0x1a
                // mask.
                searchErrorVisibility = 0;
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                ObservableField<Boolean> searchLoadingState = null;
                if (viewModel != null) {
                    // read viewModel.getSearchLoadingState()
                    searchLoadingState = viewModel.getSearchLoadingState();
                }
                // Slot 2 follows the current loading field.
                updateRegistration(2, searchLoadingState);
                // read viewModel.getSearchLoadingState().get()
                boolean searchLoadingStateGet = ViewDataBinding.safeUnbox(searchLoadingState != null ? searchLoadingState.get() : null);
                if ((dirtyFlags & 0x1cL) != 0) {
                    if (searchLoadingStateGet) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                // Example: loading TRUE shows the progress bar; FALSE or null hides it.
                searchLoadingVisibility = ((searchLoadingStateGet) ? (View.VISIBLE) : (View.GONE));
            } else {
                // Never applied, because the progress bar setter uses the same 0x1c mask.
                searchLoadingVisibility = 0;
            }
        } else {
            // With no input dirty, every setter below is skipped, so these placeholders are never
            // applied.
            searchErrorState = null;
            searchErrorStateGet = null;
            searchErrorVisibility = 0;
            searchEmptyStateGet = false;
            searchLoadingVisibility = 0;
        }
        // the error state is only needed when the search result is empty
        if ((dirtyFlags & 0x40L) != 0) {
            // When only the empty-state bit was dirty, the error block above was skipped and left
            // searchErrorState null, so the field is fetched here. When that block did run, the
            // same field is simply read again.
            if (viewModel != null) {
                searchErrorState = viewModel.getSearchErrorState();
            }
            // Registering slot 1 here keeps later error changes triggering passes; with a null
            // view model the slot is unregistered.
            updateRegistration(1, searchErrorState);
            if (searchErrorState != null) {
                searchErrorStateGet = searchErrorState.get();
            }
        }
        int searchEmptyVisibility;
        if ((dirtyFlags & 0x1bL) != 0) {
            // Computes empty AND error, with null read as false. Empty TRUE with error TRUE gives
            // true and VISIBLE; empty TRUE with error null gives false and GONE; empty FALSE
            // ignores the error value.
            boolean emptyWithError = ViewDataBinding.safeUnbox(Boolean.valueOf(searchEmptyStateGet ? ViewDataBinding.safeUnbox(searchErrorStateGet) : false));
            if ((dirtyFlags & 0x1bL) != 0) {
                if (emptyWithError) {
                    // Branch bits 0x400 and 0x200 go into the local copy only.
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            searchEmptyVisibility = ((emptyWithError) ? (View.VISIBLE) : (View.GONE));
        } else {
            // Never applied, since the setters below use the same 0x1b mask.
            searchEmptyVisibility = 0;
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // Only loading, view model or full invalidation reaches the progress bar.
            this.progressBar.setVisibility(searchLoadingVisibility);
        }
        if ((dirtyFlags & 0x1bL) != 0) {
            // The back image and hint text always share one visibility.
            this.searchBackImage.setVisibility(searchEmptyVisibility);
            this.searchHintText.setVisibility(searchEmptyVisibility);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // All three views share the inverse of the error flag.
            this.searchButton.setVisibility(searchErrorVisibility);
            this.searchClearImage.setVisibility(searchErrorVisibility);
            this.historyTitleText.setVisibility(searchErrorVisibility);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
