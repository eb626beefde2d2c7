/*
 * Binds a layout whose root is a constraint layout holding an arrow image and a text view, and
 * hands those two views to the parent class. It declares no variables and binds no expressions, so
 * the dirty flag only records whether the first pass has run. The constructor maps the views and
 * calls invalidateAll, which sets the single bit and schedules a rebind. executeBindings then
 * clears that bit.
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
import android.widget.TextView;

import tv.lorvenor.homeui.R;

public class ArrowTextBinding extends ContentBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set, so hasPendingBindings is true even before the constructor's
     * invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        // mapBindings places these ids in slots 1 and 2 of the three-slot array; slot 0 is the
        // root.
        sViewsWithIds.put(R.id.up_arrow, 1);
        sViewsWithIds.put(R.id.text, 2);
    }

    public ArrowTextBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ArrowTextBinding(DataBindingComponent bindingComponent, View root, Object[] objArr) {
        super(bindingComponent, root, 0
            , (TextView) objArr[2]
            , (ImageView) objArr[1]
            );
        this.rootLayout = (ConstraintLayout) objArr[0];
        // The root's tag was only needed to find it during mapping, so it is cleared.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable id is recognised or stored; the method returns true for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the lock so that a bit set meanwhile by another
        // thread is not lost; there is nothing to apply afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
