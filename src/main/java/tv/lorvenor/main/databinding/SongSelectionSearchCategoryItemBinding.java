/*
 * Holds the typed view for a search-category row, whose only view is a title TextView. The bound
 * MvSelectionAction is kept in a protected field that the abstract setItem assigns. Either inflate
 * overload inflates R.layout.layout_song_selection_search_category_item through DataBindingUtil
 * and casts the result.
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
import android.widget.TextView;

import tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction;
import tv.lorvenor.main.R;

public abstract class SongSelectionSearchCategoryItemBinding extends ViewDataBinding {

  @NonNull
  public final TextView titleView;
  @Bindable
  protected MvSelectionAction item;

  /**
   * Keeps the title view passed in. In SongSelectionSearchCategoryItemBindingImpl this is the
   * layout's root view itself.
   */
  protected SongSelectionSearchCategoryItemBinding(DataBindingComponent component, View root, int localFieldCount,
      TextView titleView) {
    super(component, root, localFieldCount);
    this.titleView = titleView;
  }

  @NonNull
  public static SongSelectionSearchCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent registered with DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SongSelectionSearchCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast throws ClassCastException if the layout maps to a binding of another type.
    return (SongSelectionSearchCategoryItemBinding) DataBindingUtil.inflate(inflater, R.layout.layout_song_selection_search_category_item, root, attachToRoot, component);
  }

  public abstract void setItem(@Nullable MvSelectionAction item);
}
