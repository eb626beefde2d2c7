/*
 * Drives the visibility of a loading bar, a group of search views and a group of clear views from
 * three ObservableField<Boolean> states on a SongSelectionViewModel: singer MV error, empty and
 * loading. setViewModel or a change to an observed field sets a bit in mDirtyFlags (0x1 error, 0x2
 * empty, 0x4 loading, 0x8 view model, 0x10 full invalidation) and requests a rebind.
 * executeBindings then re-reads only the states whose bits are dirty and writes the affected
 * visibilities. The search views show unless the error state is true, the clear views show only
 * when the empty and error states are both true, and the loading bar shows while loading is true.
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
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;

public class SongSelectionSingerMvBinding extends FragmentSongSelectionSingerMvBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts layoutIncludes = null;
    /**
     * Views without binding expressions are found by id, and each id maps to the array slot the
     * constructor reads; for example the recycler view id maps to slot 12.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.title_area, 8);
        viewIdMap.put(R.id.title, 9);
        viewIdMap.put(R.id.title_area_back, 10);
        viewIdMap.put(R.id.song_selection_singer_mv_smart_refresh_layout, 11);
        viewIdMap.put(R.id.song_selection_singer_mv_recyclerview, 12);
    }
    // bits of the bindings that still have to be executed
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public SongSelectionSingerMvBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen slots: 0 is the root layout, 1 to 7 are the views whose visibility is bound,
        // and 8 to 12 are the views found through viewIdMap.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, layoutIncludes, viewIdMap));
    }
    private SongSelectionSingerMvBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local observable slots match the error (0), empty (1) and loading (2)
        // registrations; the casts fix which array slot becomes which parent field.
        super(bindingComponent, root, 3
            , (ProgressBar) bindings[1]
            , (Button) bindings[7]
            , (ImageView) bindings[6]
            , (TextView) bindings[5]
            , (Button) bindings[4]
            , (ImageView) bindings[3]
            , (TextView) bindings[2]
            , (RecyclerView) bindings[12]
            , (SmartRefreshLayout) bindings[11]
            , (TextView) bindings[9]
            , (View) bindings[8]
            , (ImageView) bindings[10]
            );
        // Only the tagged views are cleared here; the id-mapped views in slots 8 to 12 are left as
        // they are.
        this.loadingProgressBar.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.clearButton.setTag(null);
        this.clearIcon.setTag(null);
        this.clearText.setTag(null);
        this.searchButton.setTag(null);
        this.searchIcon.setTag(null);
        this.searchText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 lies in every mask tested (0x19, 0x1b, 0x1c, 0x1f), so this forces all
                // three visibility groups to be recomputed and replaces the initial -1.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is accepted; any other id returns false.
        if (BR.viewModel == variableId) {
            setViewModel((SongSelectionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SongSelectionViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x8 is also in all three masks, so a new view model moves every observable
            // registration to its fields and refreshes every view.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots match the updateRegistration calls: 0 is error, 1 is empty and 2 is loading; any
        // other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeBooleanField0((ObservableField<Boolean>) object, fieldId);
            case 1 :
                return onChangeBooleanField1((ObservableField<Boolean>) object, fieldId);
            case 2 :
                return onChangeBooleanField2((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBooleanField0(ObservableField<Boolean> BooleanField, int fieldId) {
        // Only a whole-value change (BR._all) marks the error bit 0x1 and returns true so the base
        // class schedules a rebind; other field ids are ignored. The empty and loading handlers
        // below follow the same rule with bits 0x2 and 0x4.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBooleanField1(ObservableField<Boolean> BooleanField, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBooleanField2(ObservableField<Boolean> BooleanField, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are swapped out under the lock so that notifications arriving during the pass land
        // in mDirtyFlags for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.databinding.ObservableField<Boolean> viewModelSingerMvErrorStateBooleanField = null;
        Boolean viewModelSingerMvErrorStateGet = null;
        boolean viewModelSingerMvErrorStateSetValue = false;
        int constraintErrorLayoutConstraintVisibleGone = 0;
        int viewModelSingerMvLoadingStateViewVisibleGone = 0;
        Boolean viewModelSingerMvEmptyStateGet = null;
        boolean constraintEmptyLayoutConstraintVisibleGone = false;
        Boolean viewModelSingerMvLoadingStateGet = null;
        boolean viewModelSingerMvLoadingStateSetValue = false;
        android.databinding.ObservableField<Boolean> viewModelSingerMvEmptyStateBooleanField = null;
        android.databinding.ObservableField<Boolean> viewModelSingerMvLoadingStateBooleanField = null;
        // Read once so the whole pass uses one view model.
        SongSelectionViewModel viewModel = this.viewModel;
        int constraintEmptyLayoutConstraintVisibleGoneViewGONEVISIBLE = 0;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 covers error, view-model and full changes, the only inputs the search views
            // depend on.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.singerMvErrorState
                        viewModelSingerMvErrorStateBooleanField = viewModel.getSingerMvErrorState();
                    }
                    // A null field or view model clears slot 0's registration; safeUnbox then
                    // turns the missing value into false, which makes the search views visible.
                    updateRegistration(0, viewModelSingerMvErrorStateBooleanField);


                    if (viewModelSingerMvErrorStateBooleanField != null) {
                        // read viewModel.singerMvErrorState.get()
                        viewModelSingerMvErrorStateGet = viewModelSingerMvErrorStateBooleanField.get();
                    }


                    // read !viewModel.singerMvErrorState.get()
                    viewModelSingerMvErrorStateSetValue = !ViewDataBinding.safeUnbox(viewModelSingerMvErrorStateGet);
                // 0x400 and 0x200 record the negated error value for this pass only; nothing later
                // reads them.
                if((dirtyFlags & 0x19L) != 0) {
                    if(viewModelSingerMvErrorStateSetValue) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read (!viewModel.singerMvErrorState.get()) ? View.VISIBLE : View.GONE
                    constraintErrorLayoutConstraintVisibleGone = ((viewModelSingerMvErrorStateSetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            // 0x1b adds the empty bit to the error mask because the clear views depend on both
            // states.
            if ((dirtyFlags & 0x1bL) != 0) {


                if ((dirtyFlags & 0x1bL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.singerMvEmptyState
                            viewModelSingerMvEmptyStateBooleanField = viewModel.getSingerMvEmptyState();
                        }
                        updateRegistration(1, viewModelSingerMvEmptyStateBooleanField);


                        if (viewModelSingerMvEmptyStateBooleanField != null) {
                            // read viewModel.singerMvEmptyState.get()
                            viewModelSingerMvEmptyStateGet = viewModelSingerMvEmptyStateBooleanField.get();
                        }


                        // constraintEmptyLayoutConstraintVisibleGone holds the unboxed empty
                        // state, which is false when the field or its value is null.
                        constraintEmptyLayoutConstraintVisibleGone = ViewDataBinding.safeUnbox(viewModelSingerMvEmptyStateGet);
                    // 0x1000 marks the empty state as true and decides below whether the error
                    // state must be read.
                    if((dirtyFlags & 0x1bL) != 0) {
                        if(constraintEmptyLayoutConstraintVisibleGone) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }
                }
            }

            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.singerMvLoadingState
                        viewModelSingerMvLoadingStateBooleanField = viewModel.getSingerMvLoadingState();
                    }
                    // Slot 2 follows the loading field the same way; a null value counts as not
                    // loading and hides the bar.
                    updateRegistration(2, viewModelSingerMvLoadingStateBooleanField);


                    if (viewModelSingerMvLoadingStateBooleanField != null) {
                        // read viewModel.singerMvLoadingState.get()
                        viewModelSingerMvLoadingStateGet = viewModelSingerMvLoadingStateBooleanField.get();
                    }
                    viewModelSingerMvLoadingStateSetValue = ViewDataBinding.safeUnbox(viewModelSingerMvLoadingStateGet);
                    // read (viewModel.singerMvLoadingState.get()) ? View.VISIBLE : View.GONE
                    viewModelSingerMvLoadingStateViewVisibleGone = ((viewModelSingerMvLoadingStateSetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // 0x40 and 0x20 are set only for this pass and are not read afterwards.
                if((dirtyFlags & 0x1cL) != 0) {
                    if(viewModelSingerMvLoadingStateSetValue) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
            }

        }
        // When only the empty bit is dirty, the 0x19 block above was skipped and the error value
        // was never read, but a true empty state needs it. For example, when empty becomes true
        // with dirtyFlags 0x2, this block fetches the error value before the combination below.
        if ((dirtyFlags & 0x1000L) != 0) {

                if (viewModel != null) {
                    // read viewModel.singerMvErrorState
                    viewModelSingerMvErrorStateBooleanField = viewModel.getSingerMvErrorState();
                }
                updateRegistration(0, viewModelSingerMvErrorStateBooleanField);


                if (viewModelSingerMvErrorStateBooleanField != null) {
                    // read viewModel.singerMvErrorState.get()
                    viewModelSingerMvErrorStateGet = viewModelSingerMvErrorStateBooleanField.get();
                }
        }

        // The error value counts only when empty is true. Empty true with error true gives
        // VISIBLE; empty false gives Boolean.FALSE and so GONE, and a null error value also
        // unboxes to false.
        if ((dirtyFlags & 0x1bL) != 0) {

                // read (viewModel.singerMvEmptyState.get()) ? (viewModel.singerMvErrorState.get()) : (false)
                viewModelSingerMvErrorStateSetValue = ViewDataBinding.safeUnbox(constraintEmptyLayoutConstraintVisibleGone ? viewModelSingerMvErrorStateGet : Boolean.FALSE);

                // read ((viewModel.singerMvEmptyState.get()) ? (viewModel.singerMvErrorState.get()) : (false)) ? View.VISIBLE : View.GONE
                constraintEmptyLayoutConstraintVisibleGoneViewGONEVISIBLE = ((viewModelSingerMvErrorStateSetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // 0x100 and 0x80 record the combined result and are not read afterwards.
            if((dirtyFlags & 0x1bL) != 0) {
                if(viewModelSingerMvErrorStateSetValue) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }
        // View writes come after every value is computed, and each group is written only when its
        // own mask is dirty; a loading change (0x4) therefore touches only the progress bar.
        if ((dirtyFlags & 0x1cL) != 0) {

            this.loadingProgressBar.setVisibility(viewModelSingerMvLoadingStateViewVisibleGone);
        }
        if ((dirtyFlags & 0x1bL) != 0) {

            // All three clear views share one visibility and switch together.
            this.clearButton.setVisibility(constraintEmptyLayoutConstraintVisibleGoneViewGONEVISIBLE);
            this.clearIcon.setVisibility(constraintEmptyLayoutConstraintVisibleGoneViewGONEVISIBLE);
            this.clearText.setVisibility(constraintEmptyLayoutConstraintVisibleGoneViewGONEVISIBLE);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The search views use the negated error state, so they show by default and hide only
            // while the error field holds true.
            this.searchButton.setVisibility(constraintErrorLayoutConstraintVisibleGone);
            this.searchIcon.setVisibility(constraintErrorLayoutConstraintVisibleGone);
            this.searchText.setVisibility(constraintErrorLayoutConstraintVisibleGone);
        }
    }
}
