/*
 * Uses a HomeRecentSongItem to reach its LorvenorHomeViewModel and that model's recent-edit-mode
 * LiveData, which it observes in local field slot 0. Changes set bits in mDirtyFlags: 0x1 when the
 * LiveData fires, 0x2 when a new item is set, and 0x4 from invalidateAll. Each call to
 * setViewModel or invalidateAll requests a rebind. executeBindings takes a snapshot of the flags,
 * clears them and writes only the view properties those bits cover. Each pass re-walks the item's
 * chain to its LiveData and registers it again, so observation moves to the current item's
 * LiveData.
 */
package tv.lorvenor.homeui.binding2;

import android.arch.lifecycle.MutableLiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

/**
 * Binds the header title's visibility to the recent edit mode and its click to the item's
 * onEditClick.
 */
public class RecentHeaderBindingImpl extends RecentHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The title, in slot 1, has no entry here, yet the constructor calls setTag on
        // bindings[1], so mapBindings must supply it some other way.
        sViewsWithIds.put(R.id.home_recent_header_core_area, 2);
        sViewsWithIds.put(R.id.storage_info_text, 3);
    }

    @NonNull
    private final ConstraintLayout rootLayout;
    // 0x1: observed live data changed, 0x2: view model changed
    private long mDirtyFlags = -1;
    /**
     * Created on the first binding pass that has a non-null item, then reused; each later pass
     * only rebinds it to the current item.
     */
    private RecentHeaderClickListener clickListener;

    public RecentHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 4 is the root plus slots 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private RecentHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for the observed recent edit mode.
        super(bindingComponent, root, 1
                , (TextView) bindings[1], (View) bindings[2]
                , (TextView) bindings[3]);
        this.recentHeaderTitle.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the invalidate-all bit; with 0x1 and 0x2 it makes up the 0x7 mask that
            // executeBindings tests.
            mDirtyFlags = 4;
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
        // This binding answers to BR.item, not BR.viewModel, so setVariable with BR.viewModel
        // returns false here.
        if (BR.item == variableId) {
            setViewModel((HomeRecentSongItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable HomeRecentSongItem viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x2 makes the next pass recompute both the visibility and the click listener.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        // The rebind is only requested, so views update in a later pass, not inside this call.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 holds the recent-edit-mode LiveData that executeBindings registered, so
                // the cast matches what was stored.
                return onModelVisibleChanged((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onModelVisibleChanged(MutableLiveData<Boolean> ModelVisible, int fieldId) {
        // Only a BR._all change marks 0x1. Returning true lets the library schedule a rebind.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Changes reported with any other field id are ignored and do not trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is copied to a local so the whole pass works on one item even if setViewModel
        // runs in the middle of it.
        HomeRecentSongItem viewModel = this.viewModel;
        int viewModelVisibleModelValueGoneViewVISIBLE = 0;
        RecentHeaderClickListener viewModelOnEditClickAndroidViewViewOnClickListenerNull = null;
        // Any of the three bits re-walks the chain. For example, a LiveData-only change (0x1)
        // still reads item, then home view model, then recent edit mode, to get the new value.
        if ((dirtyFlags & 0x7L) != 0) {
            LorvenorHomeViewModel homeViewModel = (viewModel != null) ? viewModel.getLorvenorHomeViewModel() : null;

            MutableLiveData<Boolean> viewModelGetRecentEditMode = (homeViewModel != null) ? homeViewModel.getRecentEditMode() : null;
            // Registration runs on every recompute, so a new item or home model moves observation
            // to its own LiveData.
            updateLiveDataRegistration(0, viewModelGetRecentEditMode);

            // safeUnbox turns null into false, so a missing item, home model, LiveData or value
            // leaves the title visible.
            boolean viewModelVisibleModelValue = ViewDataBinding.safeUnbox(
                    (viewModelGetRecentEditMode != null) ? viewModelGetRecentEditMode.getValue() : null);
            if ((dirtyFlags & 0x7L) != 0) {
                if (viewModelVisibleModelValue) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            if (viewModelVisibleModelValue) {
                // Edit mode true hides the title; otherwise the value stays 0, which is
                // View.VISIBLE.
                viewModelVisibleModelValueGoneViewVISIBLE = View.GONE;
            }

            // The listener is rebuilt only for bits 0x2 or 0x4. With flags 0x1, 0x1 & 0x6 is 0, so
            // the title keeps its listener. With a null item the local stays null.
            if ((dirtyFlags & 0x6L) != 0 && viewModel != null) {
                RecentHeaderClickListener listener;
                if (clickListener == null) {
                    listener = new RecentHeaderClickListener();
                    clickListener = listener;
                } else {
                    listener = clickListener;
                }
                // bind returns the same instance with its item replaced, so the title gets one
                // listener object for its whole life.
                viewModelOnEditClickAndroidViewViewOnClickListenerNull = listener.bind(viewModel);
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Visibility is written whenever any of the three bits was set.
            this.recentHeaderTitle.setVisibility(viewModelVisibleModelValueGoneViewVISIBLE);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // A null item clears the title's click listener, because the local was left null.
            this.recentHeaderTitle.setOnClickListener(viewModelOnEditClickAndroidViewViewOnClickListenerNull);
        }
    }



    // Listener Stub Implementations
    public static class RecentHeaderClickListener implements View.OnClickListener{
        /**
         * The item that clicks are forwarded to; bind replaces it.
         */
        private HomeRecentSongItem viewModel;
        public RecentHeaderClickListener bind(HomeRecentSongItem viewModel) {
            this.viewModel = viewModel;
            // Returning null for a null item means the view gets no listener instead of one that
            // would fail on click.
            return viewModel == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // viewModel is non-null here, because bind hands this listener out only for a non-null
            // item and the binding calls bind only with one.
            this.viewModel.onEditClick(arg0);
        }
    }
}
