/*
 * Gives a fragment typed access to the fragment_home_melody layout: the refresh layout, the song
 * list, and two groups of empty-state and error views. DataBindingUtil builds the concrete
 * subclass from the layout id used by the inflate methods. A MelodyListViewModel supplied through
 * setViewModel then drives the visibility of those groups.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.melody.viewmodel.MelodyListViewModel;

/**
 * Holds the bindable model and the located views, while the subclass decides visibility from the
 * model's list and error state.
 */
public abstract class FragmentHomeMelodyBinding extends ViewDataBinding {
  // variables
  @Bindable protected MelodyListViewModel viewModel;

  // views
  @NonNull public final RecyclerView recyclerView;
  @NonNull public final SmartRefreshLayout smartRefreshLayout;
  @NonNull public final Button refreshButton;
  @NonNull public final ImageView imageView;
  @NonNull public final TextView titleText;
  @NonNull public final Button actionButton;
  @NonNull public final ImageView iconImage;
  @NonNull public final TextView hintText;


  /**
   * The subclass passes 2 for localFieldCount, one slot for the list and one for the error
   * LiveData. The refresh layout and the list view are only exposed as fields, and no binding
   * expression updates them.
   */
  protected FragmentHomeMelodyBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
                                      RecyclerView recyclerView, SmartRefreshLayout refreshLayout, Button refreshButton,
                                      ImageView imageView, TextView titleText, Button actionButton, ImageView iconImage,
                                      TextView hintText) {
    super(bindingComponent, view, localFieldCount);
    this.recyclerView = recyclerView;
    this.smartRefreshLayout = refreshLayout;

    this.refreshButton = refreshButton;
    this.imageView = imageView;
    this.titleText = titleText;
    this.actionButton = actionButton;
    this.iconImage = iconImage;
    this.hintText = hintText;
  }

  /**
   * Null until setViewModel is called, and null again if null is set.
   */
  @Nullable
  public MelodyListViewModel getViewModel() {
    return viewModel;
  }


  /**
   * Implementations store the model, mark it dirty and request a rebind.
   */
  public abstract void setViewModel(@Nullable MelodyListViewModel viewModel);

  @NonNull
  public static FragmentHomeMelodyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHomeMelodyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
                                                  @Nullable DataBindingComponent bindingComponent) {
    // The cast relies on R.layout.fragment_home_melody producing a binding of this type.
    return (FragmentHomeMelodyBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_home_melody, root, attachToRoot, bindingComponent);
  }
}
