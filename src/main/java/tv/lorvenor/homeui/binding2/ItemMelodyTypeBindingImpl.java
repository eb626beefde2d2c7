/*
 * Binds one MrSongType to a list item: the description text and its background resource, plus a
 * player-count line shown only when the count is positive. setSongType and invalidateAll set a
 * dirty bit and request a rebind, and executeBindings reads the three values once and applies them
 * together. Nothing is observed, so changes inside an MrSongType that is already set reach the
 * views only when setSongType or invalidateAll is called again.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.melody.bean.MelodyListResult;
import tv.lorvenor.homeui.song.binding.SongBindingAdapters;

public class ItemMelodyTypeBindingImpl extends ItemMelodyTypeBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * No views are looked up by id, so the root and both text views come from binding tags at
   * indexes 0 to 2.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  public ItemMelodyTypeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ItemMelodyTypeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // descText is index 1 and playerText index 2, and there are 0 slots because nothing is
    // observed.
    super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2]
    );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.descText.setTag(null);
    this.playerText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // setSongType is declared only on this class, not on ItemMelodyTypeBinding, so code that holds
    // the base type sets the item through setVariable with BR.songType.
    if (BR.songType == variableId) {
      setSongType((MelodyListResult.MrSongType) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setSongType(@Nullable MelodyListResult.MrSongType songType) {
    this.songType = songType;
    synchronized (this) {
      // 0x1 together with the invalidate bit 0x2 forms 0x3, the only mask executeBindings tests.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.songType);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    tv.lorvenor.homeui.melody.bean.MelodyListResult.MrSongType songType = this.songType;

    int songTypeDrawableResWithType = 0;
    java.lang.String songTypeDesc = null;
    java.lang.String stringFormatBoundUnboundCard = null;
    boolean songTypePlayerCount0 = false;
    int songTypePlayerCount = 0;
    int ViewountVISIBLEViewGONE = 0;

    if ((dirtyFlags & 0x3L) != 0) {

        // With a null songType, the description stays null, the background resource stays 0 and
        // the count stays 0, so the player line is hidden.
        if (songType != null) {
            // read songType.desc
            songTypeDesc = songType.getDesc();
            // read songType.drawableResWithType
            songTypeDrawableResWithType = songType.getDrawableResWithType();
            // read songType.playerCount
            songTypePlayerCount = songType.getPlayerCount();
        }


        songTypePlayerCount0 = songTypePlayerCount > 0;
        // The string is formatted even when the count is not positive. For example, a count of 3
        // fills R.string.tab_player with 3 and shows the line, while 0 fills it with 0 and hides
        // it.
        stringFormatBoundUnboundCard = this.playerText.getResources().getString(R.string.tab_player, songTypePlayerCount);
        if ((dirtyFlags & 0x3L) != 0) {
            if ((songTypePlayerCount0)) {

                dirtyFlags |= 0x8L;
            }
            else {

                dirtyFlags |= 0x4L;
            }
        }
        ViewountVISIBLEViewGONE = ((songTypePlayerCount0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {

        // Background, text and visibility are all reapplied together on every pass.
        SongBindingAdapters.setBackgroundRes((View) this.descText, songTypeDrawableResWithType);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.descText, songTypeDesc);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.playerText, stringFormatBoundUnboundCard);
        this.playerText.setVisibility(ViewountVISIBLEViewGONE);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false, as there are no observable slots to report on.
    return false;
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): songType
      flag 1 (0x2L): null
      flag 2 (0x4L): songType.playerCount > 0 false
      flag 3 (0x8L): songType.playerCount > 0 true
    flag mapping end*/
  // dirty flag end
}
