/*
 * Finds the melody home views by id and binds nothing to them. The constructor maps seven ids to
 * binding indexes 1 to 7, clears the root's tag and invalidates, after which executeBindings only
 * clears the dirty bits. The remaining overrides neither store nor observe anything.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import tv.lorvenor.homeui.R;

public class MelodyHomeBindingImpl extends MelodyHomeBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Index order is guideline 1, slogan 2, quick card 3, fast-matching text 4, player text 5,
    // ranking card 6 and ranking text 7, and the constructor reads the views back by these
    // numbers.
    sViewsWithIds.put(R.id.mid_guideline, 1);
    sViewsWithIds.put(R.id.melody_home_slogan, 2);
    sViewsWithIds.put(R.id.card_bg_quick, 3);
    sViewsWithIds.put(R.id.melody_home_fast_matching, 4);
    sViewsWithIds.put(R.id.melody_home_player, 5);
    sViewsWithIds.put(R.id.card_bg_ranking, 6);
    sViewsWithIds.put(R.id.melody_home_ranking, 7);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  public MelodyHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private MelodyHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (CardView) bindings[3], (CardView) bindings[6], (TextView) bindings[4],
            (TextView) bindings[5], (TextView) bindings[7], (TextView) bindings[2], (Guideline) bindings[1]
    );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Only the root's tag is cleared, because every child view is located through the id table.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true for any id without storing anything, since this binding declares no variables.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Clearing the bits is the whole pass, so hasPendingBindings turns false after the first
    // rebind and stays false until invalidateAll is called again.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
