/*
 * Abstract binding for the home header that stores the app-bar area, back button, title, count and
 * subtitle views as public final fields and holds the bindable viewModel. Subclasses implement
 * setViewModel to push view-model text, visibility and click handlers into those views.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

/**
 * Header 的 binding
 */
public abstract class HomeHeaderBinding extends ViewDataBinding {
  @android.databinding.Bindable
  protected LorvenorHomeViewModel viewModel;
  @android.support.annotation.NonNull
  public final View appbarArea;
  @android.support.annotation.NonNull
  public final ImageView backButton;
  @android.support.annotation.NonNull
  public final TextView titleText;
  @android.support.annotation.NonNull
  public final TextView countText;
  @android.support.annotation.NonNull
  public final TextView subtitleText;
  /**
   * The caller supplies views already resolved from the layout; the order here must match the
   * casts in the implementing constructor.
   */
  protected HomeHeaderBinding(android.databinding.DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, View appbarArea, ImageView backButton, TextView titleText,
      TextView countText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbarArea = appbarArea;
    this.backButton = backButton;
    this.titleText = titleText;
    this.countText = countText;
    this.subtitleText = subtitleText;
  }

  /**
   * Null is accepted; the next pass then installs no click listeners and shows an empty title.
   */
  public abstract void setViewModel(@android.support.annotation.Nullable LorvenorHomeViewModel viewModel);
}
