/*
 * Binds an empty-state layout with an image button, a title and a tip text, and sends clicks on
 * the title to a listener supplied through the handler variable. A click goes from the title view
 * to the ItemClickListener built in the constructor with id 1, then into onPositionClick, which
 * reads the current clickListener field at that moment. Dirty bit 0x1 marks the handler and 0x2 a
 * full rebind. Only 0x2 attaches the click listener, so a new handler takes effect without a
 * rebind.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.listener.ItemClickListener;

public class EmptyStateBinding extends EmptyTipBaseBinding implements ItemClickListener.OnPositionClickListener  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @Nullable
    private final android.view.View.OnClickListener clickListener2;
    @NonNull
    private final ConstraintLayout rootLayout;

    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        // Views found by id land in slots 2 and 3. Slot 1, the title, is found through its binding
        // tag instead, and slot 0 is the root.
        sViewsWithIds.put(R.id.emptyImg, 2);
        sViewsWithIds.put(R.id.tip, 3);
    }

    public EmptyStateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private EmptyStateBinding(DataBindingComponent bindingComponent, View root, Object[] objArr) {
        super(bindingComponent, root, 0
            , (ImageButton) objArr[2]
            , (TextView) objArr[1]
            , (TextView) objArr[3]
            );
        this.titleView.setTag(null);
        this.rootLayout = (ConstraintLayout) objArr[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Created once and reused; it calls back onPositionClick with id 1.
        this.clickListener2 = new ItemClickListener(this, 1);
        invalidateAll();
    }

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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.handler == variableId) {
            // The cast throws ClassCastException if the value is not a View.OnClickListener; null
            // is accepted.
            setClickListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            // Bit 0x1 marks the handler, but executeBindings binds nothing on it because the
            // listener is read at click time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.clickListener;
        // Only a full invalidation (0x2) attaches the listener. Example: after setClickListener
        // alone the flags are 0x1, 0x1 & 0x2 is 0, and the title keeps its current listener.
        if ((dirtyFlags & 0x2L) != 0) {

            this.titleView.setOnClickListener(clickListener2);
        }
    }
    @Override
    public final void onPositionClick(int position, View v) {
        // click listener
        android.view.View.OnClickListener clickListener = this.clickListener;



        // With a null handler the click is a no-op.
        boolean playPresenterBoolean = clickListener != null;
        if (playPresenterBoolean) {
            clickListener.onClick(v);
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
