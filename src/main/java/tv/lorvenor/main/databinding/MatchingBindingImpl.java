/*
 * Binds the matching screen to a MatchingViewModel by observing two of its LiveData. The countdown
 * value goes to the avatar image loader, and the status string goes to the status text. Changes
 * only set bits in mDirtyFlags. executeBindings takes those bits under the lock and updates each
 * view only when its own mask shows a change, then runs the binding of the failure stub if the
 * stub has been inflated.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;
import tv.lorvenor.melody.matching.MatchingViewModel;

public class MatchingBindingImpl extends MatchingBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 3 to 6 hold views found by id. Slots 0 to 2 are the root, statusText and
        // avatarImage, which are located by their layout tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.match_title, 3);
        sViewsWithIds.put(R.id.melody_matching_bg, 4);
        sViewsWithIds.put(R.id.melody_matching_tips, 5);
        sViewsWithIds.put(R.id.matching_failed, 6);
    }

    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    /**
     * Bits: 0x1 means the countdown LiveData changed, 0x2 the status LiveData changed, 0x4 the
     * view model was replaced, and 0x8 a full invalidation. 0x10 and 0x20 are set only in
     * executeBindings' local copy. Mask 0xd (0x1, 0x4, 0x8) drives the avatar; mask 0xe (0x2, 0x4,
     * 0x8) drives the status text.
     */
    private long mDirtyFlags = -1L;

    public MatchingBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private MatchingBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // There are two observable slots: 0 for the countdown LiveData and 1 for the status
        // LiveData.
        super(bindingComponent, root, 2
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[1]
                , new android.databinding.ViewStubProxy((android.view.ViewStub) bindings[6])
                , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
                , (tv.lorvenor.view.WaveView) bindings[4]
                , (android.widget.TextView) bindings[5]
        );
        this.statusText.setTag(null);
        // Links the stub to this binding, so a binding created when the stub inflates is tied to
        // this one.
        this.failedStub.setContainingBinding(this);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatarImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 falls inside both masks, so the next pass writes both views.
            mDirtyFlags = 8L;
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
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            // Any other id returns false. An object of the wrong type under BR.viewModel makes the
            // cast throw ClassCastException.
            setViewModel((MatchingViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable final MatchingViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            // These slot numbers match the updateLiveDataRegistration calls in executeBindings.
            case 0 :
                return onTitleChanged((android.arch.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onStatusChanged((android.arch.lifecycle.LiveData<java.lang.String>) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onTitleChanged(final android.arch.lifecycle.LiveData<java.lang.String> title, final int fieldId) {
        // Only BR._all, which LiveData reports for a new value, sets the countdown bit and returns
        // true so a rebind is requested.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onStatusChanged(final android.arch.lifecycle.LiveData<java.lang.String> status, final int fieldId) {
        // Same rule as for the countdown, but it sets bit 0x2, so only the status text is
        // rewritten.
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
        long dirtyFlags = 0;
        synchronized (this) {
            // Taken and cleared under the lock, so a change arriving during the pass sets fresh
            // bits for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final tv.lorvenor.melody.matching.MatchingViewModel viewModel = this.viewModel;
        java.lang.String viewModelStatusValue = null;
        android.arch.lifecycle.LiveData<java.lang.String> viewModelStatus = null;
        android.arch.lifecycle.LiveData<java.lang.String> viewModelTitle = null;
        int defaultPortrait = 0;
        java.lang.String viewModelTitleValueNullEmptyStringViewModelTitleValue = null;
        boolean viewModelTitleValueNull = false;
        java.lang.String viewModelTitleValue = null;

        // Example: a status-only change (0x2) fails the 0xd mask, so the countdown is neither
        // re-read nor re-registered and the image is not reloaded.
        if ((dirtyFlags & 0xdL) != 0) {

            defaultPortrait = tv.lorvenor.main.R.drawable.default_portrait;

            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.countDownLiveData
                    viewModelTitle = viewModel.getCountDownLiveData();
                }
                // Moves or drops observation of slot 0 to match the current view model.
                updateLiveDataRegistration(0, viewModelTitle);


                if (viewModelTitle != null) {
                    // read viewModel.countDownLiveData.value
                    viewModelTitleValue = viewModelTitle.getValue();
                }

                // read (viewModel.countDownLiveData.value) == (null)
                viewModelTitleValueNull = (viewModelTitleValue) == (null);
                if ((dirtyFlags & 0xdL) != 0) {
                    if (viewModelTitleValueNull) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
            }
            // read (viewModel.countDownLiveData.value) == (null) ? "" : viewModel.countDownLiveData.value
            viewModelTitleValueNullEmptyStringViewModelTitleValue = (viewModelTitleValueNull) ? ("") : (viewModelTitleValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.statusLiveData
                    viewModelStatus = viewModel.getStatusLiveData();
                }
                updateLiveDataRegistration(1, viewModelStatus);


                if (viewModelStatus != null) {
                    // read viewModel.statusLiveData.value
                    viewModelStatusValue = viewModelStatus.getValue();
                }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // A null status, whether from no view model or no value yet, is passed to setText
            // unchanged.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, viewModelStatusValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // A null countdown value has already become the empty string before it reaches
            // loadImage, together with default_portrait.
            tv.lorvenor.main.binding.ImageBindingAdapter.loadImage(this.avatarImage, viewModelTitleValueNullEmptyStringViewModelTitleValue, defaultPortrait);
        }
        // The failure stub's binding exists only after the stub has been inflated; its pending
        // bindings then run in the same pass as this one.
        if (failedStub.getBinding() != null) {
            executeBindingsOn(failedStub.getBinding());
        }
    }

}
