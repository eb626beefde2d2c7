/*
 * Holds the binding for the search-history clear row. It exposes no views, only the bound
 * SearchHistoryItem in a protected field that the abstract setItem assigns. Both inflate overloads
 * inflate R.layout.layout_song_selection_search_history_item_clear through DataBindingUtil and
 * cast the result to this type; the shorter one uses the default component.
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

import tv.lorvenor.ktv.ui.songselection.mvaction.SearchHistoryItem;
import tv.lorvenor.main.R;

public abstract class SongSelectionSearchHistoryItemClearBinding extends ViewDataBinding {

  @Bindable
  protected SearchHistoryItem item;

  /**
   * Passes only the component, root and field count to ViewDataBinding, since there are no view
   * fields to store.
   */
  protected SongSelectionSearchHistoryItemClearBinding(DataBindingComponent component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
  }

  @NonNull
  public static SongSelectionSearchHistoryItemClearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SongSelectionSearchHistoryItemClearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return (SongSelectionSearchHistoryItemClearBinding) DataBindingUtil.inflate(inflater, R.layout.layout_song_selection_search_history_item_clear, root,
        attachToRoot, component);
  }

  /**
   * The annotation allows a null item.
   */
  public abstract void setItem(@Nullable SearchHistoryItem item);
}
