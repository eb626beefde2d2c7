/*
 * Binds one MvSelectionAction to the singer search-result row. It shows the singer's name, loads
 * the avatar with the item's from value, and makes the whole row clickable through onSingerClick.
 * Bit 0x1 marks the item and 0x2 marks all. Both are cleared together in executeBindings, and any
 * set bit refreshes all three bindings. No observable fields are tracked, so changes inside the
 * item appear only after setItem or invalidateAll.
 */
package tv.lorvenor.main.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;

/**
 * 媒体库搜索结果-演唱者
 */
public class SongSelectionSearchSingerItemBindingImpl extends SongSelectionSearchSingerItemBinding {

    @android.support.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the divider is listed, because it is found by id and never bound.
     */
    @android.support.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @android.support.annotation.NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    /**
     * Created lazily and reused; each bind swaps in the current item.
     */
    private SearchSingerClickListener clickListener;
    // 待执行绑定的脏标记位
    private long mDirtyFlags = -1L;

    static {
        // The divider takes slot 3 in the bindings array.
        sViewsWithIds.put(R.id.item_divider, 3);
    }

    public SongSelectionSearchSingerItemBindingImpl(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // Four views: 0 root, 1 avatar, 2 name, 3 divider.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private SongSelectionSearchSingerItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means onFieldChange is never asked about observables.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[3], (tv.lorvenor.widget.imageview.XuanCircleImageView) bindings[1], (android.widget.TextView) bindings[2]);
        this.rootLayout = ((android.support.constraint.ConstraintLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.avatar.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        // Makes the first pass run even without a setItem call.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 with the item bit 0x1 forms the 0x3 mask tested below.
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
        // Only BR.item is accepted; other ids return false.
        if (BR.item == variableId) {
            setItem((tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@android.support.annotation.Nullable tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction item) {
        this.item = item;
        synchronized (this) {
            // OR-ing keeps any pending full rebind from invalidateAll.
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
        // Nothing is registered, so there is never an observable change to handle.
        return false;
    }

    /**
     * 数据绑定-view绑定执行
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reset under the lock so a concurrent setItem triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemSingerName = null;
        java.lang.String itemSingerAvatarUrl = null;
        tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction item = this.item;
        SearchSingerClickListener itemClickListener = null;
        tv.lorvenor.main.bean.MvInfo.Singer itemSinger = null;
        int from = 0;

        // Every pass with any bit set recomputes all values, because item and all both map to the
        // full set of views.
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                itemSinger = item.getSinger();
                from = item.getFrom();
                if (clickListener == null) {
                    clickListener = new SearchSingerClickListener();
                }
                itemClickListener = clickListener.withItem(item);
            }
            // A null item or null singer leaves the name and avatar url null.
            if (itemSinger != null) {
                itemSingerName = itemSinger.getName();
                itemSingerAvatarUrl = itemSinger.getAvatarUrl();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, itemSingerName);
            // The listener is set on the root, so the whole row is the click target; a null item
            // removes it.
            this.rootLayout.setOnClickListener(itemClickListener);
            // from is 0 when there is no item.
            tv.lorvenor.main.binding.ImageBindingAdapter.loadImage(this.avatar, itemSingerAvatarUrl, from);
        }
    }

    /**
     * Forwards the clicked view to the item's onSingerClick.
     */
    public static class SearchSingerClickListener implements android.view.View.OnClickListener {
        private tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction item;

        public SearchSingerClickListener withItem(tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction item) {
            this.item = item;
            // Null for a null item, so the row's listener can be cleared in one step.
            return (item == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // The clicked view is passed through unchanged.
            this.item.onSingerClick(arg0);
        }
    }
}
