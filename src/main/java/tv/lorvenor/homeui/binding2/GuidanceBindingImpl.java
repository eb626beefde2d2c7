/*
 * Binds a layout whose root is a ConstraintLayout holding two cover views, a hand image and an
 * arrow image. The constructor maps the views by slot through sViewsWithIds, passes them to
 * GuidanceBindingBase and schedules a first pass. setViewModel only stores the model and
 * executeBindings only clears the dirty flags, so no view changes with the model.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

public class GuidanceBindingImpl extends GuidanceBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 0 is the root, so these four ids fill slots 1 to 4.
        sViewsWithIds.put(R.id.guidance_upper_cover, 1);
        sViewsWithIds.put(R.id.guidance_lower_cover, 2);
        sViewsWithIds.put(R.id.guidance_hot_hand, 3);
        sViewsWithIds.put(R.id.green_arrow, 4);
    }

    @NonNull
    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1;

    public GuidanceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 5 is the root plus four slots with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private GuidanceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows GuidanceBindingBase: arrow from slot 4, hand from 3, lower
        // cover from 2, upper cover from 1.
        super(bindingComponent, root, 0
                , (ImageView) bindings[4], (ImageView) bindings[3], (View) bindings[2]
                , (View) bindings[1]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag links this binding to it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the invalidate-all bit; because it is nonzero, hasPendingBindings stays true
            // until the next executeBindings.
            mDirtyFlags = 2;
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
        if (BR.viewModel == variableId) {
            setViewModel((tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel viewModel) {
        // This stores the model without marking anything dirty or requesting a rebind.
        this.viewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The snapshot and reset happen together under the lock; the snapshot is not used
            // further.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields there is nothing to react to.
        return false;
    }
}
