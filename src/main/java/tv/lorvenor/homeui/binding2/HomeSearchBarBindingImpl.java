/*
 * Binds a single click handler from the view model to both the search input and the search button.
 * Setting the view model or invalidating ORs a bit into mDirtyFlags and schedules a rebind.
 * executeBindings then takes and clears the mask under the lock and reinstalls the shared
 * listener. No observables are registered, so changes inside the view model never trigger a rebind
 * by themselves.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.widget.imageview.XuanCircleImageView;

/**
 * SearchBar 的 binding
 */
public class HomeSearchBarBindingImpl extends HomeSearchBarBinding {

  @android.support.annotation.Nullable
  private static final ViewDataBinding.IncludedLayouts includes;
  @android.support.annotation.Nullable
  private static final SparseIntArray viewsWithIds;
  static {
    // No included layouts; the avatar and search area have no expressions and are mapped only by
    // id, to slots 3 and 4.
    includes = null;
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.avatar, 3);
    viewsWithIds.put(R.id.search_area, 4);
  }
  // views
  @android.support.annotation.NonNull
  private final ConstraintLayout rootLayout;
  // listeners
  private SearchClickListener clickListener;
  /**
   * Bit 0 viewModel, bit 1 full invalidation; the initial -1 marks everything dirty.
   */
  private long mDirtyFlags = -1L;

  public HomeSearchBarBindingImpl(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
    // Five slots: 0 root, 1 search button, 2 input, 3 avatar, 4 search area.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
  }
  private HomeSearchBarBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields: nothing is observed, which is why onFieldChange always returns false.
    super(bindingComponent, root, 0
        , (XuanCircleImageView) bindings[3]
        , (View) bindings[4]
        , (EditText) bindings[2]
        , (ImageView) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.searchInput.setTag(null);
    this.searchButton.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x2 lies inside the 0x3 mask, so a full invalidation reinstalls the listener.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable)  {
    boolean variableSet = true;
      if (BR.viewModel == variableId) {
        setViewModel((LorvenorHomeViewModel) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setViewModel(@android.support.annotation.Nullable LorvenorHomeViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Copy-and-clear under the lock, so a view model set during the pass sets bit 0 again and
      // triggers another pass.
      mDirtyFlags = 0;
    }
    SearchClickListener viewModelSearchClickAndroidViewView = null;
    LorvenorHomeViewModel viewModel = this.viewModel;

    // Either bit (viewModel set or full invalidation) rebuilds the listener.
    if ((dirtyFlags & 0x3L) != 0) {



        if (viewModel != null) {
          // read viewModel::onSearchClick
          viewModelSearchClickAndroidViewView = (((clickListener == null) ? (clickListener = new SearchClickListener()) : clickListener).setViewModel(viewModel));
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // The input and the button share the same listener; a null value removes click handling from
      // both.
      this.searchInput.setOnClickListener(viewModelSearchClickAndroidViewView);
      this.searchButton.setOnClickListener(viewModelSearchClickAndroidViewView);
    }
  }
  // Listener Stub Implementations
  public static class SearchClickListener implements android.view.View.OnClickListener{
    /**
     * Holds the target view model; it is replaced each time the view model changes.
     */
    private LorvenorHomeViewModel value;
    public SearchClickListener setViewModel(LorvenorHomeViewModel value) {
      this.value = value;
      // Returning null for a null view model means no listener is installed, so onClick is not
      // reached through this binding with an empty value.
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards the clicked view, either the input or the button, to onSearchClick.
      this.value.onSearchClick(arg0);
    }
  }
  /* flag mapping
   *   bitflag 0: viewModel
   *   bitflag 1: null
   * flag mapping end*/
}
