/*
 * Typed holder for a song-type list item, with two text views and a bindable MrSongType that the
 * subclass applies to them.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import tv.lorvenor.homeui.melody.bean.MelodyListResult;

public abstract class ItemMelodyTypeBinding extends ViewDataBinding {
  // variables
  @Bindable protected MelodyListResult.MrSongType songType;

  // views
  @NonNull public final TextView descText;
  @NonNull public final TextView playerText;


  /**
   * The subclass passes 0 slots, so the item observes nothing and rebinds only when it is given a
   * song type or invalidated.
   */
  protected ItemMelodyTypeBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
                                  TextView descText, TextView playerText) {
    super(bindingComponent, view, localFieldCount);
    this.descText = descText;
    this.playerText = playerText;
  }
}
