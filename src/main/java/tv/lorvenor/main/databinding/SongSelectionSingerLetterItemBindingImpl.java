/*
 * Shows a SingerSelectionAction's title in a layout whose root is the TextView itself. setItem
 * sets bit 0x1 and invalidateAll sets 0x2. Either bit makes executeBindings read getTitle and
 * write it to the text view. No observables are registered, so a changed title shows only after
 * setItem or invalidateAll.
 */
package tv.lorvenor.main.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import tv.lorvenor.main.BR;

/**
 * 媒体库选择-演唱者-字母
 */
public class SongSelectionSingerLetterItemBindingImpl extends SongSelectionSingerLetterItemBinding {

    @android.support.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id-only views: the one view is found through its binding tag.
     */
    @android.support.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // 待执行绑定的脏标记位
    private long mDirtyFlags = -1L;

    public SongSelectionSingerLetterItemBindingImpl(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // One view: index 0 is both the root and the letter text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private SongSelectionSingerLetterItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0: nothing observable is tracked.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[0]);
        this.letterText.setTag(null);
        setRootTag(root);
        // Forces one initial bind so the text is set even without setItem.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 with the item bit 0x1 forms the 0x3 mask used in executeBindings.
            mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.item is handled; other ids return false.
        if (BR.item == variableId) {
            setItem((tv.lorvenor.ktv.ui.songselection.mvaction.SingerSelectionAction) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@android.support.annotation.Nullable tv.lorvenor.ktv.ui.songselection.mvaction.SingerSelectionAction item) {
        this.item = item;
        synchronized (this) {
            // OR-ing keeps a pending full rebind from invalidateAll.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    /**
     * 数据绑定方法-依赖变量发生变化时
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so no field change can dirty this binding.
        return false;
    }

    /**
     * 数据绑定-view绑定执行
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The snapshot and reset happen under the lock so a setItem made during binding
            // schedules another pass.
            mDirtyFlags = 0;
        }
        java.lang.String itemTitle = null;
        tv.lorvenor.ktv.ui.songselection.mvaction.SingerSelectionAction item = this.item;

        // With a null item the title stays null.
        if ((dirtyFlags & 0x3L) != 0 && item != null) {
            itemTitle = item.getTitle();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // A null title leaves the letter view showing no text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.letterText, itemTitle);
        }
    }
}
