/*
 * Binds one SearchSuggestion to a suggestion row. setItem or invalidateAll sets dirty bits under
 * the binding's lock and requests a rebind. executeBindings snapshots and clears those bits, sets
 * the icon from the item's search type, and makes the whole row clickable through one cached
 * listener.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.ktv.ui.songselection.mvaction.SearchSuggestion;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;

public class SongSelectionSearchAssociationItemBindingImpl extends SongSelectionSearchAssociationItemBinding  {

  @NonNull
  private final ConstraintLayout mRoot;
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // item_text is placed at bindings[2] and becomes titleView. The icon at bindings[1] is found
    // by its binding tag, which the constructor then clears.
    sViewsWithIds.put(R.id.item_text, 2);
  }
  private SongSelectionSearchAssociationItemBindingImpl.ItemClickListener itemClickListener;
  /**
   * Holds -1L until the constructor's invalidateAll sets 0x2; 0x1 means the item changed.
   */
  private long mDirtyFlags = -1L;

  public SongSelectionSearchAssociationItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: root, icon and title view.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private SongSelectionSearchAssociationItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2]);
    this.iconView.setTag(null);
    this.mRoot = (ConstraintLayout) bindings[0];
    this.mRoot.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces earlier bits; 0x2 passes the 0x3 checks and forces a full rebind.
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
    // Only BR.item is handled; other ids return false.
    if (BR.item == variableId) {
      setItem((SearchSuggestion) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable SearchSuggestion item) {
    this.item = item;
    synchronized(this) {
      // Marks the item dirty. The later pass uses whichever item is current by then.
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
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
    SearchSuggestion item = this.item;
    // These defaults apply when the item is null: resource 0 and no click listener.
    int itemSearchType = 0;
    ItemClickListener itemOnSearchClick = null;

    if ((dirtyFlags & 0x3L) != 0) {
        if(item != null) {
            // read item.onSearchClick
            itemOnSearchClick = (itemClickListener == null) ? (itemClickListener = new ItemClickListener()) : itemClickListener;
            // Reuses the one cached listener, retargeted at this item, so rebinding a recycled row
            // does not allocate.
            itemOnSearchClick = itemOnSearchClick.wrapItem(item);
            // read item.searchType
            itemSearchType = item.getSearchType();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        // The value of getSearchType is passed straight to setImageResource as a drawable resource
        // id.
        this.iconView.setImageResource(itemSearchType);
        // The listener covers the whole row; passing null removes it when no item is bound.
        this.mRoot.setOnClickListener(itemOnSearchClick);
    }
  }
  // Listener Stub Implementations
  public static class ItemClickListener implements View.OnClickListener{
    private SearchSuggestion item;
    public ItemClickListener wrapItem(SearchSuggestion item) {
      this.item = item;
      return this.item == null ? null : this;
    }
    @Override
    public void onClick(View arg0) {
      this.item.onSearchClick(arg0);
    }
  }
}
