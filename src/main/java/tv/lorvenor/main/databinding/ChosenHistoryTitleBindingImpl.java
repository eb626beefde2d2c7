/*
 * Binds one Boolean flag on the view model to the visibility of two views in the chosen-songs
 * title layout. The constructor locates the views. After that, any change to the view model or to
 * its observed field sets a dirty bit in mDirtyFlags under the lock and requests a rebind.
 * executeBindings later consumes those bits and applies the visibility. Bit 0x1 means the observed
 * field changed, 0x2 means the view model was replaced, and 0x4 means everything is invalid.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;

/**
 * The view model field mViewModel and the views chosenCloseIcon and chosenCountText are used here
 * but declared by MvChosenSongSelectionBinding.
 */
public class ChosenHistoryTitleBindingImpl extends MvChosenSongSelectionBinding {

    /**
     * Null because this layout includes no other layouts, so there are no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views found by id get fixed slots 3 to 11 in the bindings array; slots 0 to 2 hold the
        // tagged root, count text and close icon.
        sViewsWithIds.put(R.id.title_area, 3);
        sViewsWithIds.put(R.id.title_area_center_guideline, 4);
        sViewsWithIds.put(R.id.title_queued_tab, 5);
        sViewsWithIds.put(R.id.title_history_tab, 6);
        sViewsWithIds.put(R.id.title_area_back, 7);
        sViewsWithIds.put(R.id.mv_chosen_recyclerview, 8);
        sViewsWithIds.put(R.id.chosen_container_for_history_fragment, 9);
        sViewsWithIds.put(R.id.back_area, 10);
        sViewsWithIds.put(R.id.back_area_title, 11);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ChosenHistoryTitleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots cover indexes 0 to 11 of the views mapped by tag and by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ChosenHistoryTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 1 reserves a single observable registration, slot 0, for the empty-state
        // field. The views follow the superclass constructor's parameter order, which is why the
        // bindings indexes are not sequential.
        super(bindingComponent, root, 1
                , (View) bindings[10]
                , (TextView) bindings[11]
                , (FrameLayout) bindings[9]
                , (RecyclerView) bindings[8]
                , (ImageView) bindings[2]
                , (TextView) bindings[1]
                , (View) bindings[3]
                , (ImageView) bindings[7]
                , (Guideline) bindings[4]
                , (TextView) bindings[6]
                , (TextView) bindings[5]
        );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clearing the tags removes the markers mapBindings used to find the root and the two
        // bound views.
        this.mboundView0.setTag(null);
        this.chosenCloseIcon.setTag(null);
        this.chosenCountText.setTag(null);
        setRootTag(root);
        // The field initializer has already set every bit, and this replaces them with 0x4 so the
        // first pass sets both visibilities even before a view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment is enough because 0x4 alone passes the 0x7 mask tested in
            // executeBindings.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending; there are no child bindings to consult.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false and changes nothing, and a
        // value of the wrong type fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((SongSelectionViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SongSelectionViewModel ViewModel) {
        // Null is allowed: the next pass then unregisters slot 0 and hides both views.
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the field registered in executeBindings, is watched; any other slot is
        // ignored.
        switch (localFieldId) {
            case 0:
                return onBoundFieldChanged((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onBoundFieldChanged(ObservableField<Boolean> BoundField, int fieldId) {
        // BR._all is the id an ObservableField reports when its value is set; returning true makes
        // the base class schedule a rebind, while other property ids are ignored.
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
            // Taking and clearing the flags under the lock means a change arriving during this
            // pass sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<Boolean> requestedSongsEmptyState = null;
        Boolean requestedSongsEmptyStateGet = null;
        boolean safeUnboxRequestedSongsEmptyStateGet = false;
        int chosenUtilsRequestedSongsEmptyStateGetViewVISIBLEViewGONE = 0;
        SongSelectionViewModel viewModel = this.mViewModel;

        if ((dirtyFlags & 0x7L) != 0) {

            if (viewModel != null) {
                // read viewModel.getRequestedSongsEmptyState()
                requestedSongsEmptyState = viewModel.getRequestedSongsEmptyState();
            }
            // Registering on every pass moves the listener to whatever field the current view
            // model returns; a null field or view model leaves slot 0 unregistered.
            updateRegistration(0, requestedSongsEmptyState);


            if (requestedSongsEmptyState != null) {
                // read viewModel.getRequestedSongsEmptyState().get()
                requestedSongsEmptyStateGet = requestedSongsEmptyState.get();
            }
            // safeUnbox turns null into false, so a missing view model, a missing field or an
            // unset value all lead to GONE.
            safeUnboxRequestedSongsEmptyStateGet = ViewDataBinding.safeUnbox(requestedSongsEmptyStateGet);
            if ((dirtyFlags & 0x7L) != 0) {
                if (safeUnboxRequestedSongsEmptyStateGet) {
                    // 0x10 records the true branch and 0x8 the false one, in the local copy only.
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            // Example: the field holds TRUE, giving VISIBLE; FALSE or null gives GONE.
            chosenUtilsRequestedSongsEmptyStateGetViewVISIBLEViewGONE = ((safeUnboxRequestedSongsEmptyStateGet) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Both views always receive the same visibility.
            this.chosenCloseIcon.setVisibility(chosenUtilsRequestedSongsEmptyStateGetViewVISIBLEViewGONE);
            this.chosenCountText.setVisibility(chosenUtilsRequestedSongsEmptyStateGetViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
