/*
 * Binds one SingerSelectionAction to a singer row. The row shows the singer's name, loads the
 * avatar using the item's from value, and sends clicks on the whole row to onSingerClick. Dirty
 * bit 0x1 marks the item and 0x2 marks all. executeBindings takes both under the lock and
 * refreshes every binding when either is set. Nothing observable is registered, so only setItem or
 * invalidateAll cause a refresh.
 */
package tv.lorvenor.main.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import tv.lorvenor.ktv.ui.songselection.mvaction.SingerSelectionAction;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;

/**
 * 媒体库选择页面-演唱者组件
 */
public class SongSelectionSingerItemBindingImpl extends SongSelectionSingerItemBinding {


    @android.support.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @android.support.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @android.support.annotation.NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    /**
     * Built on the first bind with a non-null item and reused afterwards.
     */
    private SingerClickListener clickListener;
    // 待执行绑定的脏标记位
    private long mDirtyFlags = -1L;

    static {
        // Slot 3 holds the divider, found by id and not bound to data.
        sViewsWithIds.put(R.id.item_divider, 3);
    }

    public SongSelectionSingerItemBindingImpl(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // Four views: 0 root, 1 avatar, 2 name, 3 divider.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private SongSelectionSingerItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0: no observable slots.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[3], (tv.lorvenor.widget.imageview.XuanCircleImageView) bindings[1], (android.widget.TextView) bindings[2]);
        this.rootLayout = ((android.support.constraint.ConstraintLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.avatar.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        // Guarantees one initial bind even when setItem is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // 0x2 is the all bit; with 0x1 it makes the 0x3 mask.
        synchronized (this) {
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
        // Unknown variable ids return false and change nothing.
        if (BR.item == variableId) {
            setItem((SingerSelectionAction) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@android.support.annotation.Nullable SingerSelectionAction item) {
        this.item = item;
        synchronized (this) {
            // OR-ing preserves a pending full rebind.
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
        // No observables are registered, so this is never asked to mark anything dirty.
        return false;
    }

    /**
     * 数据绑定-view绑定执行
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags atomically avoids losing a setItem made during the
            // bind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemSingerName = null;
        java.lang.String itemSingerAvatarUrl = null;
        SingerSelectionAction item = this.item;
        SingerClickListener itemClickListener = null;
        tv.lorvenor.main.bean.MvInfo.Singer itemSinger = null;
        int itemFrom = 0;

        // The listener, singer and from value are read only when an item is present; otherwise
        // they keep their null or 0 defaults.
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                if (clickListener == null) {
                    clickListener = new SingerClickListener();
                }
                itemClickListener = clickListener.withItem(item);
                itemSinger = item.getSinger();
                itemFrom = item.getFrom();
            }
            // A null singer leaves the name and avatar url null.
            if (itemSinger != null) {
                itemSingerName = itemSinger.getName();
                itemSingerAvatarUrl = itemSinger.getAvatarUrl();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, itemSingerName);
            // Putting the listener on the root makes the whole row clickable; a null item clears
            // it.
            this.rootLayout.setOnClickListener(itemClickListener);
            // from defaults to 0 when there is no item.
            tv.lorvenor.main.binding.ImageBindingAdapter.loadImage(this.avatar, itemSingerAvatarUrl, itemFrom);
        }
    }

    /**
     * Forwards the clicked view to the item's onSingerClick.
     */
    public static class SingerClickListener implements android.view.View.OnClickListener {
        private SingerSelectionAction item;

        public SingerClickListener withItem(SingerSelectionAction item) {
            this.item = item;
            // Null for a null item, so the caller can clear the listener directly.
            return (item == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked row view through.
            this.item.onSingerClick(arg0);
        }
    }
}
