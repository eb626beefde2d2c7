/*
 * Holds the typed view for a search-history row: one ImageView is exposed, and the bound
 * SearchHistoryItem is kept in a protected field that the abstract setItem assigns. Both inflate
 * overloads inflate R.layout.layout_song_selection_search_history_item via DataBindingUtil and
 * cast the result.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tv.lorvenor.ktv.ui.songselection.mvaction.SearchHistoryItem;
import tv.lorvenor.main.R;

public abstract class SongSelectionSearchHistoryItemBinding extends ViewDataBinding {

  @NonNull
  public final ImageView iconView;
  @Bindable
  protected SearchHistoryItem item;

  /**
   * iconView is the view the subclass finds by the icon_time id; the row's other views are held
   * privately there.
   */
  protected SongSelectionSearchHistoryItemBinding(DataBindingComponent component, View root, int localFieldCount,
      ImageView iconView) {
    super(component, root, localFieldCount);
    this.iconView = iconView;
  }

  @NonNull
  public static SongSelectionSearchHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent registered with DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SongSelectionSearchHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast throws ClassCastException if the layout maps to a binding of another type.
    return (SongSelectionSearchHistoryItemBinding) DataBindingUtil.inflate(inflater, R.layout.layout_song_selection_search_history_item, root, attachToRoot, component);
  }

  public abstract void setItem(@Nullable SearchHistoryItem item);
}
