/*
 * Binds an MvSelectionAction to a single-TextView row. setItem or invalidateAll sets dirty bits
 * and requests a rebind, and executeBindings copies the item's title into the view, or null when
 * no item is bound.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction;
import tv.lorvenor.main.BR;

public class SongSelectionSearchCategoryItemBindingImpl extends SongSelectionSearchCategoryItemBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  private long mDirtyFlags = -1L;

  public SongSelectionSearchCategoryItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One slot: the root TextView.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private SongSelectionSearchCategoryItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[0]);
    this.titleView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces pending bits with 0x2, so the next pass rewrites the title whether or not the
      // item changed.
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
    // Any other variable id returns false.
    if (BR.item == variableId) {
      setItem((MvSelectionAction) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable MvSelectionAction item) {
    this.item = item;
    synchronized(this) {
      // 0x1 marks the item changed; the later pass reads the current item.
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
      // Snapshot and clear under the lock, so a setItem arriving during the pass triggers another
      // pass.
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
    MvSelectionAction item = this.item;
    // Stays null for a null item, which clears the title text.
    String itemTitle = null;

    if ((dirtyFlags & 0x3L) != 0) {
        if(item != null) {
            // read item.title
            itemTitle = item.getTitle();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        TextViewBindingAdapter.setText(this.titleView, itemTitle);
    }
  }
}
