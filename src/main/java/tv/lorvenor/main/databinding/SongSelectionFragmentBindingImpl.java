/*
 * Binds a SongSelectionViewModel's three observable Boolean fields, loading, empty and hasMore, to
 * the visibility of seven views. setViewModel and field-change callbacks set dirty bits.
 * executeBindings takes and clears those bits under the lock, reads each field it needs, and
 * registers a listener for it in slots 0 to 2. It then applies only the visibilities whose inputs
 * changed. Masks 0x19, 0x1e and 0x1c join the loading, empty and hasMore bits with the view-model
 * and full-rebind bits. Bits 0x20 and above exist only on the local copy during one pass.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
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
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;

public class SongSelectionFragmentBindingImpl extends SongSelectionFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.guideline_top_bottom_divider, 8);
        sViewsWithIds.put(R.id.grey_area, 9);
        sViewsWithIds.put(R.id.song_selection_area_title_area, 10);
        sViewsWithIds.put(R.id.song_selection_area_close, 11);
        sViewsWithIds.put(R.id.content_coordinatorlayout, 12);
        sViewsWithIds.put(R.id.collapsing_toolbar_layout, 13);
        sViewsWithIds.put(R.id.one_third_guideline, 14);
        sViewsWithIds.put(R.id.two_third_guideline, 15);
        sViewsWithIds.put(R.id.entry_singers, 16);
        sViewsWithIds.put(R.id.entry_singers_text, 17);
        sViewsWithIds.put(R.id.entry_songs, 18);
        sViewsWithIds.put(R.id.mv_chosen_count_hidden, 19);
        sViewsWithIds.put(R.id.mv_chosen_count, 20);
        sViewsWithIds.put(R.id.entry_songs_text, 21);
        sViewsWithIds.put(R.id.entry_search, 22);
        sViewsWithIds.put(R.id.entry_songs_search, 23);
        sViewsWithIds.put(R.id.song_selection_hot_smart_refresh_layout, 24);
        sViewsWithIds.put(R.id.song_selection_hot_recyclerview, 25);
        sViewsWithIds.put(R.id.container_for_child_fragment, 26);
        sViewsWithIds.put(R.id.container_for_fullscreen_child_fragment, 27);
    }
    // bits 0-2: loading, empty and hasMore fields; bit 3: viewModel; bit 4: full rebind
    private long mDirtyFlags = -1L;
    /**
     * Kept here because the base class has no field for the root layout in slot 0.
     */
    @NonNull
    private final ConstraintLayout constraintRoot;

    public SongSelectionFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private SongSelectionFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 reserves the observable slots that executeBindings fills through updateRegistration
        // for loading, empty and hasMore.
        super(bindingComponent, root, 3
            , (CollapsingToolbarLayout) bindings[13]
            , (FrameLayout) bindings[26]
            , (FrameLayout) bindings[27]
            , (CoordinatorLayout) bindings[12]
            , (ImageView) bindings[22]
            , (ImageView) bindings[16]
            , (TextView) bindings[17]
            , (ImageView) bindings[18]
            , (TextView) bindings[23]
            , (TextView) bindings[21]
            , (View) bindings[9]
            , (Guideline) bindings[8]
            , (ProgressBar) bindings[1]
            , (TextView) bindings[20]
            , (TextView) bindings[19]
            , (Button) bindings[7]
            , (ImageView) bindings[6]
            , (TextView) bindings[5]
            , (Button) bindings[4]
            , (ImageView) bindings[3]
            , (TextView) bindings[2]
            , (Guideline) bindings[14]
            , (ImageView) bindings[11]
            , (View) bindings[10]
            , (RecyclerView) bindings[25]
            , (SmartRefreshLayout) bindings[24]
            , (Guideline) bindings[15]
            );
        // Clears the layout tags that mapBindings used to locate the bound views.
        this.loadingProgress.setTag(null);
        this.constraintRoot = (ConstraintLayout) bindings[0];
        this.constraintRoot.setTag(null);
        this.chosenButton.setTag(null);
        this.chosenIcon.setTag(null);
        this.chosenTitle.setTag(null);
        this.closeButton.setTag(null);
        this.closeIcon.setTag(null);
        this.closeText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone matches all three masks, so the next pass re-reads every field.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 is part of every mask, so a new model makes the next pass re-read and
            // re-register all three fields. With a null model, loading and empty read as false and
            // hasMore as unset.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was given to updateRegistration. Returning true makes the
        // base class request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoading((ObservableField<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelEmpty((ObservableField<Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelHasMore((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoading(ObservableField<Boolean> ViewModelLoading, int fieldId) {
        // Only BR._all is handled. Any other property id from the field is ignored and does not
        // schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmpty(ObservableField<Boolean> ViewModelEmpty, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelHasMore(ObservableField<Boolean> ViewModelHasMore, int fieldId) {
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
        // Snapshots and clears under the lock, so a field change that arrives during binding sets
        // fresh bits and schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SongSelectionViewModel viewModel = mViewModel;
        Boolean viewModelHasMoreValue = null;
        ObservableField<Boolean> viewModelHasMore = null;
        boolean viewModelEmptyValue;
        int viewModelHasMoreVisibility;
        int viewModelLoadingVisibility;

        if ((dirtyFlags & 0x1fL) != 0) {
            // Loading is re-read when its field, the view model or a full rebind is dirty. A null
            // field or null value unboxes to false, which gives GONE.
            if ((dirtyFlags & 0x19L) != 0) {
                ObservableField<Boolean> viewModelLoading;
                if (viewModel != null) {
                    viewModelLoading = viewModel.getLoading();
                } else {
                    viewModelLoading = null;
                }
                // Attaches a listener to the current field in slot 0, replacing the previous
                // field. Passing null leaves the slot empty.
                updateRegistration(0, viewModelLoading);
                boolean viewModelLoadingValue = safeUnbox(viewModelLoading != null ? viewModelLoading.get() : null);
                if((dirtyFlags & 0x19L) != 0) {
                    if(viewModelLoadingValue) {
                            // Marks only the local copy to record which branch was taken. Of these
                            // bits, only 0x1000 is read later.
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                viewModelLoadingVisibility = viewModelLoadingValue ? View.VISIBLE : View.GONE;
            } else {
                // This 0 is never applied, because loadingProgress is written only under the same
                // 0x19 mask.
                viewModelLoadingVisibility = 0;
            }

            // Empty is read under 0x1e, which includes the hasMore bit, because the chosen views
            // depend on both fields.
            if ((dirtyFlags & 0x1eL) != 0) {
                ObservableField<Boolean> viewModelEmpty;
                if (viewModel != null) {
                    viewModelEmpty = viewModel.getEmpty();
                } else {
                    viewModelEmpty = null;
                }
                updateRegistration(1, viewModelEmpty);
                viewModelEmptyValue = safeUnbox(viewModelEmpty != null ? viewModelEmpty.get() : null);
                if((dirtyFlags & 0x1eL) != 0) {
                    if(viewModelEmptyValue) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
            } else {
                viewModelEmptyValue = false;
            }

            if ((dirtyFlags & 0x1cL) != 0) {
                if (viewModel != null) {
                    viewModelHasMore = viewModel.getHasMore();
                } else {
                    viewModelHasMore = null;
                }
                updateRegistration(2, viewModelHasMore);
                if (viewModelHasMore != null) {
                    viewModelHasMoreValue = viewModelHasMore.get();
                }
                // A null field or null value counts as no more data. noMore is then true and the
                // close views become VISIBLE.
                boolean noMore = !safeUnbox(viewModelHasMoreValue);
                if((dirtyFlags & 0x1cL) != 0) {
                    if(noMore) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                viewModelHasMoreVisibility = noMore ? View.VISIBLE : View.GONE;
            } else {
                viewModelHasMoreValue = null;
                viewModelHasMoreVisibility = 0;
            }
        } else {
            viewModelHasMoreValue = null;
            viewModelHasMoreVisibility = 0;
            viewModelLoadingVisibility = 0;
            viewModelEmptyValue = false;
        }

        // hasMore is only needed for the empty views when empty is true
        if ((dirtyFlags & 0x1000L) != 0) {
            // When only the empty bit is dirty (flags 0x2), the hasMore block above was skipped
            // and its value is still null, so it is read and registered here. Otherwise the same
            // field is read again and keeps its registration.
            ObservableField<Boolean> hasMoreField = viewModel != null ? viewModel.getHasMore() : viewModelHasMore;
            updateRegistration(2, hasMoreField);
            if (hasMoreField != null) {
                viewModelHasMoreValue = hasMoreField.get();
            }
        }

        int viewModelEmptyVisibility;
        if ((dirtyFlags & 0x1eL) != 0) {
            // True only if empty and hasMore are both true, since a null hasMore unboxes to false.
            // For example, empty true with hasMore true shows the chosen views, while empty true
            // with hasMore false hides them.
            boolean showEmpty = safeUnbox(viewModelEmptyValue ? viewModelHasMoreValue : Boolean.FALSE);
            if((dirtyFlags & 0x1eL) != 0) {
                if(showEmpty) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            viewModelEmptyVisibility = showEmpty ? View.VISIBLE : View.GONE;
        } else {
            viewModelEmptyVisibility = 0;
        }

        // Each group is written only when one of its inputs changed. For example, a hasMore change
        // alone (flags 0x4) leaves loadingProgress untouched.
        if ((dirtyFlags & 0x19L) != 0) {
            this.loadingProgress.setVisibility(viewModelLoadingVisibility);
        }
        if ((dirtyFlags & 0x1eL) != 0) {
            this.chosenButton.setVisibility(viewModelEmptyVisibility);
            this.chosenIcon.setVisibility(viewModelEmptyVisibility);
            this.chosenTitle.setVisibility(viewModelEmptyVisibility);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // Uses the negation of hasMore: true hides the close views, and false or unset shows
            // them.
            this.closeButton.setVisibility(viewModelHasMoreVisibility);
            this.closeIcon.setVisibility(viewModelHasMoreVisibility);
            this.closeText.setVisibility(viewModelHasMoreVisibility);
        }
    }
}
