/*
 * Holds the typed views for a search-suggestion row: an icon and a title as public final fields,
 * plus the bound SearchSuggestion that the abstract setItem assigns. Both inflate overloads
 * inflate R.layout.layout_song_selection_search_association_item through DataBindingUtil and cast
 * the result; the shorter one uses the default DataBindingComponent.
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
import android.widget.TextView;

import tv.lorvenor.ktv.ui.songselection.mvaction.SearchSuggestion;
import tv.lorvenor.main.R;

public abstract class SongSelectionSearchAssociationItemBinding extends ViewDataBinding {

  @NonNull
  public final ImageView iconView;
  @NonNull
  public final TextView titleView;
  @Bindable
  protected SearchSuggestion item;

  /**
   * Stores the two views found in the inflated hierarchy; they stay fixed for the binding's
   * lifetime.
   */
  protected SongSelectionSearchAssociationItemBinding(DataBindingComponent component, View root, int localFieldCount,
      ImageView iconView, TextView titleView) {
    super(component, root, localFieldCount);
    this.iconView = iconView;
    this.titleView = titleView;
  }

  @NonNull
  public static SongSelectionSearchAssociationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SongSelectionSearchAssociationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast throws ClassCastException if the layout maps to a binding of another type.
    return (SongSelectionSearchAssociationItemBinding) DataBindingUtil.inflate(inflater, R.layout.layout_song_selection_search_association_item, root, attachToRoot,
        component);
  }

  /**
   * The annotation allows a null item.
   */
  public abstract void setItem(@Nullable SearchSuggestion item);
}
