/*
 * Concrete binding for the search screen with no variables and no observed fields. It maps
 * seventeen views with ids plus the root into slots and passes them to the base constructor.
 * Binding passes only clear the dirty mask, so no view is ever updated from here.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import tv.lorvenor.hago.ui.HagoAdView;
import tv.lorvenor.homeui.R;
import tv.lorvenor.recyclerview.MaxHeightRecyclerView;

/**
 * Search 的 binding
 */
public class SearchActivityBindingImpl extends SearchActivityBinding {

  @android.support.annotation.Nullable
  private static final ViewDataBinding.IncludedLayouts includes;
  @android.support.annotation.Nullable
  private static final SparseIntArray viewsWithIds;
  static {
    // Every view except the root is found by id; slots 1 to 17 set here must match the casts in
    // the private constructor.
    includes = null;
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.topBar, 1);
    viewsWithIds.put(R.id.navBack, 2);
    viewsWithIds.put(R.id.clearBtn, 3);
    viewsWithIds.put(R.id.searchInput, 4);
    viewsWithIds.put(R.id.searchResult, 5);
    viewsWithIds.put(R.id.goSingerList, 6);
    viewsWithIds.put(R.id.popularTitle, 7);
    viewsWithIds.put(R.id.tagsContainer, 8);
    viewsWithIds.put(R.id.searchHagoAdContainer, 9);
    viewsWithIds.put(R.id.searchHagoAd, 10);
    viewsWithIds.put(R.id.historyTitle, 11);
    viewsWithIds.put(R.id.clearHistory, 12);
    viewsWithIds.put(R.id.historyLine, 13);
    viewsWithIds.put(R.id.historyWords, 14);
    viewsWithIds.put(R.id.lenovoListContainer, 15);
    viewsWithIds.put(R.id.lenovoList, 16);
    viewsWithIds.put(R.id.bottomFeedback, 17);
  }
  /**
   * A single bit 0 means full invalidation; the initial -1 marks the binding dirty until the first
   * pass.
   */
  private long mDirtyFlags = -1L;

  public SearchActivityBindingImpl(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
    // Eighteen slots: the root at index 0 and the seventeen id-mapped views at 1 to 17.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, includes, viewsWithIds));
  }
  private SearchActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields, so nothing is registered for observation and onFieldChange always returns
    // false.
    super(bindingComponent, root, 0
        , (TextView) bindings[17]
        , (ImageButton) bindings[3]
        , (ImageView) bindings[12]
        , (TextView) bindings[6]
        , (View) bindings[13]
        , (TextView) bindings[11]
        , (RecyclerView) bindings[14]
        , (MaxHeightRecyclerView) bindings[16]
        , (FrameLayout) bindings[15]
        , (ImageButton) bindings[2]
        , (TextView) bindings[7]
        , (ConstraintLayout) bindings[0]
        , (HagoAdView) bindings[10]
        , (LinearLayout) bindings[9]
        , (EditText) bindings[4]
        , (RecyclerView) bindings[5]
        , (FlexboxLayout) bindings[8]
        , (RelativeLayout) bindings[1]
        );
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
  public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable)  {
    boolean variableSet = true;
    // Returns true for any variable id and stores nothing, since this class has no variable field.
    return variableSet;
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
      // Clearing the mask is the whole pass, so hasPendingBindings returns false after one pass
      // until invalidateAll runs again.
      mDirtyFlags = 0;
    }
  }
  /* flag mapping
   *   bitflag 0: (root).null
   * flag mapping end*/
}
