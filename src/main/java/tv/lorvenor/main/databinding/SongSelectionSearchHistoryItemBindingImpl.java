/*
 * Binds a SearchHistoryItem to a history row. setItem or invalidateAll sets dirty bits and
 * requests a rebind; executeBindings snapshots and clears them, shows the search text and wires
 * two clicks. A tap on the row forwards to onSearchTextClick and a tap on the second icon to
 * onItemClick. Each goes through a listener created once per binding and retargeted on every pass.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.ktv.ui.songselection.mvaction.SearchHistoryItem;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;

public class SongSelectionSearchHistoryItemBindingImpl extends SongSelectionSearchHistoryItemBinding  {

  @NonNull
  private final ConstraintLayout mRoot;
  @NonNull
  private final TextView titleView;
  @NonNull
  private final ImageView iconView2;
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // icon_time lands at bindings[3], the iconView passed to the super constructor. Root, title
    // and the second icon are found by their binding tags.
    sViewsWithIds.put(R.id.icon_time, 3);
  }
  /**
   * Created with the first non-null item, then reused on later passes.
   */
  private SongSelectionSearchHistoryItemBindingImpl.ItemClickListener itemClickListener;
  private SongSelectionSearchHistoryItemBindingImpl.DividerClickListener dividerClickListener;
  /**
   * Holds -1L until the constructor's invalidateAll sets 0x2.
   */
  private long mDirtyFlags = -1L;

  public SongSelectionSearchHistoryItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: root, titleView, iconView2 and icon_time.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private SongSelectionSearchHistoryItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[3]);
    this.mRoot = (ConstraintLayout) bindings[0];
    this.mRoot.setTag(null);
    this.titleView = (TextView) bindings[1];
    this.titleView.setTag(null);
    this.iconView2 = (ImageView) bindings[2];
    this.iconView2.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces pending bits; 0x2 forces the next pass to rewrite the text and both listeners.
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Other ids return false and are ignored.
    if (BR.item == variableId) {
      setItem((SearchHistoryItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable SearchHistoryItem item) {
    this.item = item;
    synchronized(this) {
      // 0x1 marks the item changed; the later pass uses whichever item is current.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Snapshot and clear together under the lock, so a concurrent setItem is kept for the next
      // pass.
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
    SearchHistoryItem item = this.item;
    // All three stay null for a null item, which clears the text and removes both click listeners.
    String itemSearchText = null;
    ItemClickListener itemOnSearchTextClick = null;
    DividerClickListener itemOnItemClick = null;

    if ((dirtyFlags & 0x3L) != 0) {
        if(item != null) {
            // read item.onSearchTextClick
            itemOnSearchTextClick = (itemClickListener == null) ? (itemClickListener = new ItemClickListener()) : itemClickListener;
            // wrapItem retargets the cached listener. Because the same instance stays on the view,
            // the new item receives clicks at once.
            itemOnSearchTextClick = itemOnSearchTextClick.wrapItem(item);
            // read item.searchText
            itemSearchText = item.getSearchText();
            // read item.onItemClick
            itemOnItemClick = (dividerClickListener == null) ? (dividerClickListener = new DividerClickListener()) : dividerClickListener;
            itemOnItemClick = itemOnItemClick.wrapItem(item);
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        // Row-wide tap. iconView2 has its own listener, so a tap on that icon goes to it instead.
        this.mRoot.setOnClickListener(itemOnSearchTextClick);
        TextViewBindingAdapter.setText(this.titleView, itemSearchText);
        this.iconView2.setOnClickListener(itemOnItemClick);
    }
  }
  // Listener Stub Implementations
  public static class ItemClickListener implements View.OnClickListener{
    private SearchHistoryItem item;
    public ItemClickListener wrapItem(SearchHistoryItem item) {
      this.item = item;
      return this.item == null ? null : this;
    }
    @Override
    public void onClick(View arg0) {
      this.item.onSearchTextClick(arg0);
    }
  }
  /**
   * Forwards a tap on the second icon to the wrapped item's onItemClick.
   */
  public static class DividerClickListener implements View.OnClickListener{
    private SearchHistoryItem item;
      public DividerClickListener wrapItem(SearchHistoryItem item) {
          this.item = item;
          return this.item == null ? null : this;
      }
    @Override
    public void onClick(View arg0) {
      this.item.onItemClick(arg0);
    }
  }
}
