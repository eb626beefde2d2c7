/*
 * Shows or hides the back image and the empty hint text of the MV chosen history layout, following
 * the view model's request-song loading flag. Changes arrive in three ways: through setViewModel
 * as bit 0x2, through the observed Boolean field in registration slot 0 as bit 0x1, or through
 * invalidateAll as bit 0x4. Each sets its bit in the shared mDirtyFlags under the lock and asks
 * for a rebind. executeBindings then consumes the bits and applies one visibility to both views.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;

/**
 * The view model is kept in the viewModel field declared by MvChosenHistoryBinding.
 */
public class MvChosenHistoryBindingImpl extends MvChosenHistoryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The refresh layout and recycler view are found by id into slots 3 and 4; slots 0 to 2
        // hold the tagged root, hint text and back image.
        sViewsWithIds.put(R.id.mv_chosen_history_smart_refresh_layout, 3);
        sViewsWithIds.put(R.id.mv_chosen_history_recyclerview, 4);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public MvChosenHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots cover indexes 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private MvChosenHistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One registration slot is reserved for the loading-state field. The arguments follow
        // MvChosenHistoryBinding's constructor order: recycler view, refresh layout, back image,
        // hint text.
        super(bindingComponent, root, 1
                , (RecyclerView) bindings[4]
                , (SmartRefreshLayout) bindings[3]
                , (ImageView) bindings[2]
                , (TextView) bindings[1]
        );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The tags mapBindings used to find these views are cleared once the views are held in
        // fields.
        this.mboundView0.setTag(null);
        this.backImage.setTag(null);
        this.emptyHintText.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x4, so both views get a visibility on the
        // first pass even if no view model is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 alone passes the 0x7 mask, so older bits can be overwritten.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending means any dirty bit is set; this binding has no children.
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
        // A null view model is accepted and leads to both views being hidden on the next pass.
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the only registration; it holds the loading-state field.
                return onBoundFieldChanged((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onBoundFieldChanged(ObservableField<Boolean> BoundField, int fieldId) {
        // Only a whole-value change, reported as BR._all, marks bit 0x1 and returns true so the
        // base class rebinds.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Clearing under the lock lets changes made during this pass queue a new pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<Boolean> requestSongLoadingState = null;
        Boolean requestSongLoadingStateGet = null;
        boolean safeUnboxRequestSongLoadingStateGet = false;
        int chosenUtilsRequestSongLoadingStateGetViewVISIBLEV = 0;
        SongSelectionViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x7L) != 0) {

            if (viewModel != null) {
                // read viewModel.getRequestSongLoadingState()
                requestSongLoadingState = viewModel.getRequestSongLoadingState();
            }
            // Re-registering on each pass follows a view model that returns a different field, and
            // unregisters when the field or the view model is null.
            updateRegistration(0, requestSongLoadingState);


            if (requestSongLoadingState != null) {
                // read viewModel.getRequestSongLoadingState().get()
                requestSongLoadingStateGet = requestSongLoadingState.get();
            }
            // Null becomes false, which hides both views.
            safeUnboxRequestSongLoadingStateGet = ViewDataBinding.safeUnbox(requestSongLoadingStateGet);
            if ((dirtyFlags & 0x7L) != 0) {
                if (safeUnboxRequestSongLoadingStateGet) {
                    // Branch bits 0x10 for true and 0x8 for false go into the local copy only.
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            // Example: loading TRUE gives VISIBLE for the back image and hint text; FALSE or null
            // gives GONE.
            chosenUtilsRequestSongLoadingStateGetViewVISIBLEV = ((safeUnboxRequestSongLoadingStateGet) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.backImage.setVisibility(chosenUtilsRequestSongLoadingStateGetViewVISIBLEV);
            this.emptyHintText.setVisibility(chosenUtilsRequestSongLoadingStateGetViewVISIBLEV);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
