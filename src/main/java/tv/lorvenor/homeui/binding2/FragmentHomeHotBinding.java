/*
 * Gives a fragment typed access to the fragment_home_hot layout. The static inflate methods hand
 * the layout id to DataBindingUtil, which builds the concrete subclass and passes the located
 * views up through this constructor. Callers then supply a LorvenorHomeViewModel through
 * setViewModel, which the subclass implements to decide how view visibility follows the model.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.recyclerview.OptimizedRecyclerView;

/**
 * Binding for R.layout.fragment_home_hot. It holds one bindable LorvenorHomeViewModel and final
 * references to the layout's views, set once when the binding is built.
 */
public abstract class FragmentHomeHotBinding extends ViewDataBinding {
  // variables
  @Bindable protected LorvenorHomeViewModel viewModel;

  // views
  @NonNull public final OptimizedRecyclerView recyclerView;
  @NonNull public final SmartRefreshLayout smartRefreshLayout;
  @NonNull public final ProgressBar progressBar;
  @NonNull public final ImageView imageView;
  @NonNull public final TextView titleText;
  @NonNull public final Button actionButton;
  @NonNull public final ImageView iconImage;
  @NonNull public final TextView hintText;


  /**
   * localFieldCount tells ViewDataBinding how many observable slots to reserve, and the subclass
   * passes 3, one per flag it listens to. The views arrive in the order of the fields, not in the
   * order of their binding indexes.
   */
  protected FragmentHomeHotBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
                                   OptimizedRecyclerView recyclerView, SmartRefreshLayout refreshLayout,
                                   ProgressBar progressBar, ImageView imageView, TextView titleText, Button actionButton,
                                   ImageView iconImage, TextView hintText) {
    super(bindingComponent, view, localFieldCount);
    this.recyclerView = recyclerView;
    this.smartRefreshLayout = refreshLayout;

    this.progressBar = progressBar;
    this.imageView = imageView;
    this.titleText = titleText;
    this.actionButton = actionButton;
    this.iconImage = iconImage;
    this.hintText = hintText;
  }


  /**
   * Returns whatever setViewModel last stored, which is null until a model is set.
   */
  @Nullable
  public LorvenorHomeViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Implementations must store the model, mark it dirty and request a rebind so the views pick up
   * its values.
   */
  public abstract void setViewModel(@Nullable LorvenorHomeViewModel viewModel);

  @NonNull
  public static FragmentHomeHotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHomeHotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
                                               @Nullable DataBindingComponent bindingComponent) {
    // The cast relies on R.layout.fragment_home_hot producing a binding of this type.
    return (FragmentHomeHotBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_home_hot, root, attachToRoot, bindingComponent);
  }
}
