/*
 * Abstract binding for the search bar that exposes the avatar image, search area, text input and
 * search button as public final fields and holds the bindable viewModel. Subclasses implement
 * setViewModel to attach the search click handler.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.widget.imageview.XuanCircleImageView;

/**
 * SearchBar 的 binding
 */
public abstract class HomeSearchBarBinding extends ViewDataBinding {
  @android.databinding.Bindable
  protected LorvenorHomeViewModel viewModel;
  @android.support.annotation.NonNull
  public final XuanCircleImageView avatarImage;
  @android.support.annotation.NonNull
  public final View searchArea;
  @android.support.annotation.NonNull
  public final EditText searchInput;
  @android.support.annotation.NonNull
  public final ImageView searchButton;
  /**
   * The views are passed in already resolved; their order must match the casts in the implementing
   * constructor.
   */
  protected HomeSearchBarBinding(android.databinding.DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, XuanCircleImageView avatarImage, View searchArea, EditText searchInput,
      ImageView searchButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImage = avatarImage;
    this.searchArea = searchArea;
    this.searchInput = searchInput;
    this.searchButton = searchButton;
  }

  /**
   * Null is accepted; the next bind then removes the click listeners from the input and the
   * button.
   */
  public abstract void setViewModel(@android.support.annotation.Nullable LorvenorHomeViewModel viewModel);
}
