/*
 * Holds the typed views for one chosen-MV row. The seven row views are public final fields, and
 * the bound SongItem sits in a protected @Bindable field that a subclass fills in through setItem.
 * Instances come from either inflate overload, which inflates
 * R.layout.layout_song_selection_mv_chosen_item with DataBindingUtil and casts the returned
 * ViewDataBinding to this type.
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

import tv.lorvenor.ktv.ui.songselection.mvaction.SongItem;
import tv.lorvenor.main.R;
import tv.lorvenor.widget.imageview.XuanCircleImageView;
import tv.lorvenor.widget.imageview.XuanCornerImageView;

public abstract class SongSelectionMvChosenItemBinding extends ViewDataBinding {

  @NonNull
  public final ImageView dividerView;
  @NonNull
  public final ImageView playButton;
  @NonNull
  public final ImageView deleteButton;
  @NonNull
  public final TextView titleView;
  @NonNull
  public final XuanCornerImageView coverImage;
  @NonNull
  public final TextView artistView;
  @NonNull
  public final XuanCircleImageView circleAvatar;
  /**
   * Written by the subclass's setItem, which also sets a dirty bit and schedules a rebind.
   * Assigning the field directly would change the value without refreshing any view.
   */
  @Bindable
  protected SongItem item;

  /**
   * Receives views already found in the inflated hierarchy and keeps them for the binding's
   * lifetime. localFieldCount goes to ViewDataBinding unchanged.
   */
  protected SongSelectionMvChosenItemBinding(DataBindingComponent component, View root, int localFieldCount, ImageView dividerView,
      ImageView playButton, ImageView deleteButton, TextView titleView, XuanCornerImageView coverImage,
      TextView artistView, XuanCircleImageView circleAvatar) {
    super(component, root, localFieldCount);
    this.dividerView = dividerView;
    this.playButton = playButton;
    this.deleteButton = deleteButton;
    this.titleView = titleView;
    this.coverImage = coverImage;
    this.artistView = artistView;
    this.circleAvatar = circleAvatar;
  }

  /**
   * Delegates to the four-argument overload with the default DataBindingComponent. With
   * attachToRoot false, root only supplies layout params, as adapter rows need.
   */
  @NonNull
  public static SongSelectionMvChosenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SongSelectionMvChosenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast throws ClassCastException if the layout maps to a binding of another type.
    return (SongSelectionMvChosenItemBinding) DataBindingUtil.inflate(inflater, R.layout.layout_song_selection_mv_chosen_item, root, attachToRoot, component);
  }

  public abstract void setItem(@Nullable SongItem item);
}
