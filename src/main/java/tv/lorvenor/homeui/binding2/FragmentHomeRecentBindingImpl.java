/*
 * Binds the recent-items layout, showing or hiding the empty-state image and text from the view
 * model's recentEmptyVisible observable. Shared state is the bitmask mDirtyFlags, guarded by
 * synchronized(this). The setter and change callbacks OR bits into it and request a rebind;
 * executeBindings then takes and clears the whole mask before touching any view. The included
 * header binding is invalidated, checked for pending work and executed alongside this one.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

/**
 * 首页最近
 */
public class FragmentHomeRecentBindingImpl extends FragmentHomeRecentBinding {

  @android.support.annotation.Nullable
  private static final ViewDataBinding.IncludedLayouts includes;
  @android.support.annotation.Nullable
  private static final SparseIntArray viewsWithIds;
  static {
    // Six slots: 0 root, 1 empty text, 2 empty image, 3 included header, 4 refresh layout, 5
    // recycler; the include inside slot 0 places recent_guidance_hint at slot 3.
    includes = new ViewDataBinding.IncludedLayouts(6);
    includes.setIncludes(0, new String[]{"recent_guidance_hint"}, new int[]{3}, new int[]{R.layout.recent_guidance_hint});
    // Views that carry ids but no expressions are mapped here to slots 4 and 5, so mapBindings can
    // find them.
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.home_recent_smart_refresh_layout, 4);
    viewsWithIds.put(R.id.home_recent_recyclerview, 5);
  }
  /**
   * Bit 0 header, bit 1 empty-flag observable, bit 2 viewModel, bit 3 full invalidation; bits 4
   * and 5 are only set on a local copy. The initial -1 has every bit set until invalidateAll
   * replaces it.
   */
  private long mDirtyFlags = -1L;
  // views
  @android.support.annotation.NonNull
  private final ConstraintLayout mboundView0;

  public FragmentHomeRecentBindingImpl(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
    // mapBindings walks the view tree and returns an Object[6] whose entries sit at the slot
    // numbers set up in the static block.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
  }
  private FragmentHomeRecentBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 2 reserves registration slots 0 and 1, the ids that onFieldChange
    // dispatches on.
    super(bindingComponent, root, 2
        , (RecyclerView) bindings[5]
        , (SmartRefreshLayout) bindings[4]
        , (ImageView) bindings[2]
        , (TextView) bindings[1]
        , (ContentBindingBase) bindings[3]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.emptyImage.setTag(null);
    this.emptyText.setTag(null);
    setRootTag(root);
    // Forces the first full binding pass once every view reference is in place.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assignment rather than OR discards older bits; 0x8 lies inside the 0xe mask, so the next
      // pass recomputes visibility.
      mDirtyFlags = 0x8L;
    }
    // The header is also fully invalidated, so both bindings redraw everything together.
    headerBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included header counts as pending work for this binding.
    if (headerBinding.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable)  {
    boolean variableSet = true;
      // Only BR.viewModel is accepted; any other id returns false, so a caller can tell the
      // variable is unknown here.
      if (BR.viewModel == variableId) {
        // The cast throws ClassCastException if the object is not a LorvenorHomeViewModel.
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
      mDirtyFlags |= 0x4L;
    }
    // Observers of BR.viewModel are told about the change before the rebind is scheduled.
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@android.support.annotation.Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    this.headerBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The slot ids match the registrations: slot 1 is the observable registered by
    // updateRegistration(1, ...) in executeBindings.
    switch (localFieldId) {
      case 0 :
        return onChangeHeaderBinding((ContentBindingBase) object, fieldId);
      case 1 :
        return onChangeEmptyFlag((ObservableField<Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeHeaderBinding(ContentBindingBase HeaderBinding, int fieldId) {
    // Only a whole-object change (BR._all) marks bit 0; other field ids return false, meaning
    // nothing is marked dirty.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeEmptyFlag(ObservableField<Boolean> EmptyFlag, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copy-and-clear under the lock means a change arriving mid-pass sets fresh bits and
      // triggers another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    LorvenorHomeViewModel viewModel = this.viewModel;
    int viewModelRecentEmptyVisibleViewVISIBLEViewGONE = 0;
    android.databinding.ObservableField<java.lang.Boolean> viewModelRecentEmptyVisible = null;
    java.lang.Boolean viewModelRecentEmptyVisibleGet = null;
    boolean safeUnboxViewModelRecentEmptyVisibleGet = false;

    // 0xe is bits 1–3: the flag changed, the viewModel was replaced, or everything was
    // invalidated; a header-only change (0x1) skips this block.
    if ((dirtyFlags & 0xeL) != 0) {



        if (viewModel != null) {
          // read viewModel.recentEmptyVisible
          viewModelRecentEmptyVisible = viewModel.getRecentEmptyVisible();
        }
        // Moves slot 1 onto the current observable, or onto none when it is null, so later changes
        // reach onChangeEmptyFlag.
        updateRegistration(1, viewModelRecentEmptyVisible);


        if (viewModelRecentEmptyVisible != null) {
          // read viewModel.recentEmptyVisible.get()
          viewModelRecentEmptyVisibleGet = viewModelRecentEmptyVisible.get();
        }


        // read ViewDataBinding.safeUnbox(viewModel.recentEmptyVisible.get())
        safeUnboxViewModelRecentEmptyVisibleGet = ViewDataBinding.safeUnbox(viewModelRecentEmptyVisibleGet);
        if((dirtyFlags & 0xeL) != 0) {
          if(safeUnboxViewModelRecentEmptyVisibleGet) {
                // Bits 4 and 5 go into the local copy only and are never written back to
                // mDirtyFlags.
                dirtyFlags |= 0x20L;
          }
          else {
                dirtyFlags |= 0x10L;
          }
        }


        // read (ViewDataBinding.safeUnbox(viewModel.recentEmptyVisible.get())) ? View.VISIBLE : View.GONE
        viewModelRecentEmptyVisibleViewVISIBLEViewGONE = ((safeUnboxViewModelRecentEmptyVisibleGet) ? (View.VISIBLE) : (View.GONE));
    }
    if ((dirtyFlags & 0xeL) != 0) {

      // The image and the text always share one visibility value.
      this.emptyImage.setVisibility(viewModelRecentEmptyVisibleViewVISIBLEViewGONE);
      this.emptyText.setVisibility(viewModelRecentEmptyVisibleViewVISIBLEViewGONE);
    }
    // The header's pending bindings run after this binding has set its own views.
    executeBindingsOn(this.headerBinding);
  }
  /* flag mapping
   *   bitflag 0: headerBinding
   *   bitflag 1: emptyFlag
   *   bitflag 2: viewModel
   *   bitflag 3: null
   *   bitflag 4: !viewModel.recentEmptyVisible
   *   bitflag 5: viewModel.recentEmptyVisible
   * flag mapping end*/
}
