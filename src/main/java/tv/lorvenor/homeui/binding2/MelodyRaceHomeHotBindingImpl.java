/*
 * Wires the clickable view of the melody race hot-list to the view model. The constructor maps six
 * views, clears the tags on the root and clickable view, creates one callback routed to
 * onPositionClick and calls invalidateAll so the first pass attaches it. Setters only flag bits
 * and request a rebind, executeBindings consumes them under the lock and acts on 0x2, and the
 * click reads the current view model.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.homeui.listener.ItemClickListener;

/**
 * Same handling as the karaoke list binding, except that a click calls onMelodyMoreClick with 2.
 */
public class MelodyRaceHomeHotBindingImpl extends MelodyRaceHomeHotBinding implements ItemClickListener.OnPositionClickListener {

    @android.support.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @android.support.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    static {

        // These ids match the ones the karaoke hot-list binding uses, so both layouts must declare
        // them; they fill slots 2 to 5.
        sViewsWithIds.put(R.id.corner_icon, 2);
        sViewsWithIds.put(R.id.karaoke_home_hot_title1, 3);
        sViewsWithIds.put(R.id.karaoke_home_hot_title2, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
    }

    @android.support.annotation.NonNull
    private final ConstraintLayout rootLayout;

    @android.support.annotation.Nullable
    private final View.OnClickListener clickCallback;
    /**
     * 0x1 marks a view model change and 0x2 an invalidation; -1 is replaced in the constructor by
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public MelodyRaceHomeHotBindingImpl(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root_) {
        // 6 slots: root layout 0, clickable view 1, id-mapped views 2 to 5.
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 6, sIncludes, sViewsWithIds));
    }

    private MelodyRaceHomeHotBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root_, Object[] bindings) {
        super(bindingComponent, root_, 0
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (RecyclerView) bindings[5]
            , (View) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Both tagged views had tags only so mapBindings could find them; they are cleared once
        // held.
        this.rootView.setTag(null);
        setRootTag(root_);

        this.clickCallback = new ItemClickListener(this, 1);
        // Follows the clickCallback assignment, because the requested pass attaches that listener.
        invalidateAll();
    }

    /**
     * Marks every binding dirty and requests a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A pending 0x1 from setViewModel also reports work, though no view depends on it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; other ids return false and a wrong type throws
        // ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((LorvenorHomeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@android.support.annotation.Nullable LorvenorHomeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // OR keeps a waiting 0x2 so the next pass still attaches the listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock, so bits set during binding stay for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LorvenorHomeViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x2L) != 0) {
                    // Attached on invalidation only, never on setViewModel alone.
                    this.rootView.setOnClickListener(this.clickCallback);
        }
    }

    // callback impls
    @Override
    public final void onPositionClick(int position, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        LorvenorHomeViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The position argument is not read; with no view model the click is ignored.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.onMelodyMoreClick(callbackArg_0, 2);
        }
    }
	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No observable fields are registered, so no change ever needs handling.
		return false;
	}
}
