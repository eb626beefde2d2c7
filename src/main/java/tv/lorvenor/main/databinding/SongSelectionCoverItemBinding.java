/*
 * Binds one SearchHistoryItem to a layout whose root ConstraintLayout holds an ImageView, and its
 * only visible effect is routing clicks on that image to the item's onClearClick. setItem and
 * invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits under the object lock and attaches or removes the shared CoverClickListener.
 * No observable fields are registered, so changes made inside the item are not seen until setItem
 * or invalidateAll runs again.
 */
package tv.lorvenor.main.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import tv.lorvenor.main.BR;

/**
 * 最近搜索组件--清除
 */
public class SongSelectionCoverItemBinding extends SongSelectionSearchHistoryItemClearBinding {

    /**
     * With no included layouts and no id-only views, mapBindings fills the bindings array from
     * tagged views alone.
     */
    @android.support.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @android.support.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @android.support.annotation.NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    @android.support.annotation.NonNull
    private final android.widget.ImageView coverImage;
    /**
     * Created on the first bind that has an item, then reused; each bind only swaps the item it
     * forwards to.
     */
    private CoverClickListener coverClickListener;
    // 待执行绑定的脏标记位
    private long mDirtyFlags = -1L;

    public SongSelectionCoverItemBinding(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // 2 is the number of bound views: index 0 is the root layout and index 1 is the cover
        // image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private SongSelectionCoverItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout=((android.support.constraint.ConstraintLayout)bindings[0]);
        // The tag only lets mapBindings locate this view, so it is cleared once the reference is
        // stored.
        this.rootLayout.setTag(null);
        this.coverImage=((android.widget.ImageView)bindings[1]);
        this.coverImage.setTag(null);
        setRootTag(root);
        // Marks the whole binding dirty, so the first executeBindings sets the click listener even
        // if setItem is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the "all" bit; together with the item bit 0x1 it forms the 0x3 mask that
            // executeBindings tests.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, whether item or all, counts as a pending bind.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.item is accepted; any other id returns false so the caller knows the value was
        // not applied.
        if (BR.item == variableId) {
            setItem((tv.lorvenor.ktv.ui.songselection.mvaction.SearchHistoryItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@android.support.annotation.Nullable tv.lorvenor.ktv.ui.songselection.mvaction.SearchHistoryItem item) {
        this.item = item;
        synchronized (this) {
            // OR-ing keeps a pending 0x2 from invalidateAll, so a full rebind is not reduced to an
            // item-only one.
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
        // There are no registered observables (local field count 0), so no field change can make
        // this binding dirty.
        return false;
    }

    /**
     * 数据绑定-view绑定执行
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and resetting the flags under the lock means a setItem that arrives during
            // binding sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        tv.lorvenor.ktv.ui.songselection.mvaction.SearchHistoryItem item = this.item;
        CoverClickListener coverImageAndroidViewViewOnClickListener = null;

        // With a null item this branch is skipped and the listener stays null.
        if ((dirtyFlags & 0x3L) != 0 && item != null) {
            if (coverClickListener == null) {
                coverClickListener = new CoverClickListener();
            }
            coverImageAndroidViewViewOnClickListener = coverClickListener.withItem(item);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: after setItem(null) the flags are 0x1 and the listener is null, so the
            // image's click handler is removed.
            this.coverImage.setOnClickListener(coverImageAndroidViewViewOnClickListener);
        }
    }

    /**
     * Forwards the clicked view to the item last passed to withItem.
     */
    public static class CoverClickListener implements android.view.View.OnClickListener {
        private tv.lorvenor.ktv.ui.songselection.mvaction.SearchHistoryItem item;

        public CoverClickListener withItem(tv.lorvenor.ktv.ui.songselection.mvaction.SearchHistoryItem item) {
            this.item = item;
            // Returning null for a null item lets the caller clear the view's listener in the same
            // expression.
            return (item == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // The clicked view is passed through unchanged.
            this.item.onClearClick(arg0);
        }
    }
}
