/*
 * Abstract binding that exposes the banner layout's ratio frame, thumbnail, badge and two overlay
 * views as public final fields, together with a bindable viewModel field. It declares no setter
 * and no inflate method; the constructor only stores the views it is handed.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.widget.RatioFrameLayout;

public abstract class HomeBannerBinding extends ViewDataBinding {
  /**
   * Nothing in this class assigns this field; only a subclass can set it.
   */
  @android.databinding.Bindable
  protected LorvenorHomeViewModel viewModel;
  @android.support.annotation.NonNull
  public final RatioFrameLayout thumbnailFrame;
  @android.support.annotation.NonNull
  public final ImageView thumbnail;
  @android.support.annotation.NonNull
  public final ImageView badge;
  @android.support.annotation.NonNull
  public final View overlayTop;
  @android.support.annotation.NonNull
  public final View overlayBottom;
  /**
   * The views arrive already looked up by the caller, and _localFieldCount sets how many
   * observable registration slots the base class reserves.
   */
  protected HomeBannerBinding(android.databinding.DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RatioFrameLayout thumbnailFrame, ImageView thumbnail, ImageView badge,
      View overlayTop, View overlayBottom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.thumbnailFrame = thumbnailFrame;
    this.thumbnail = thumbnail;
    this.badge = badge;
    this.overlayTop = overlayTop;
    this.overlayBottom = overlayBottom;
  }

  
}
