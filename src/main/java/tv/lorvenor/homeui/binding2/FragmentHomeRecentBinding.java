/*
 * Declares the abstract binding for the recent-items home layout. It exposes the recycler list,
 * the pull-to-refresh container, the empty-state image and text, and an included header binding as
 * public final views, along with a bindable view model. The static inflate methods build an
 * instance through DataBindingUtil from R.layout.fragment_home_recent. The concrete subclass
 * supplies setViewModel and the actual view updates, so callers inflate here, set the view model,
 * and let the binding rebind itself.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

/**
 * 首页最近
 */
public abstract class FragmentHomeRecentBinding extends ViewDataBinding {
  /**
   * Read through getViewModel; only a subclass's setViewModel assigns it, so it stays null until
   * that is called.
   */
  @android.databinding.Bindable
  protected LorvenorHomeViewModel viewModel;
  @android.support.annotation.NonNull
  public final RecyclerView recyclerView;
  @android.support.annotation.NonNull
  public final SmartRefreshLayout smartRefreshLayout;
  @android.support.annotation.NonNull
  public final ImageView emptyImage;
  @android.support.annotation.NonNull
  public final TextView emptyText;
  @android.support.annotation.NonNull
  public final ContentBindingBase headerBinding;
  protected FragmentHomeRecentBinding(android.databinding.DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView, SmartRefreshLayout smartRefreshLayout,
      ImageView emptyImage, TextView emptyText, ContentBindingBase headerBinding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.smartRefreshLayout = smartRefreshLayout;
    this.emptyImage = emptyImage;
    this.emptyText = emptyText;
    this.headerBinding = headerBinding;
    // Marks the header as contained in this binding, so the header is bound as part of this
    // binding's rebind passes.
    setContainedBinding(this.headerBinding);
  }

  @Nullable
  public LorvenorHomeViewModel getViewModel() {
    return viewModel;
  }


  /**
   * Implementations store the value, mark it dirty and schedule a rebind; null is accepted and
   * makes the bound views fall back to their empty-state values.
   */
  public abstract void setViewModel(@android.support.annotation.Nullable LorvenorHomeViewModel viewModel);

  @android.support.annotation.NonNull
  public static FragmentHomeRecentBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the library's default DataBindingComponent, which is null unless one has been set
    // globally.
    return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }

  @android.support.annotation.NonNull
  public static FragmentHomeRecentBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
    // The cast succeeds only because this layout's binding class is this type or a subclass of it;
    // root and attachToRoot follow the usual LayoutInflater rules.
    return (FragmentHomeRecentBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_home_recent, root, attachToRoot, bindingComponent);
  }

  
}
