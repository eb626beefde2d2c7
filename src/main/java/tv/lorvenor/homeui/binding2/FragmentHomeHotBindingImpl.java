/*
 * Keeps the hot tab's progress bar, empty views and error views in step with three observable
 * booleans on the view model. Each trigger (a new model, an observable firing or invalidateAll)
 * sets bits in mDirtyFlags under the object lock, and setViewModel and invalidateAll also request
 * a rebind. executeBindings later takes and clears those bits, rereads only the values whose bits
 * are set, re-registers the observables it read and applies visibility. The updateRegistration
 * calls tie slots 0, 1 and 2 to hotEmptyVisible, networkErrorVisible and hotLoadingVisible, and
 * onFieldChange turns a change in slot n into dirty bit 1 << n.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.recyclerview.OptimizedRecyclerView;

/**
 * Drives loading, empty and network-error visibility from three ObservableField<Boolean> values of
 * LorvenorHomeViewModel. Dirty bits follow the flag mapping at the end of the class.
 */
public class FragmentHomeHotBindingImpl extends FragmentHomeHotBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Only these two views are located by id, at binding indexes 7 and 8. Indexes 1 to 6 are found
    // through binding tags, which the constructor clears afterwards.
    sViewsWithIds.put(R.id.home_hot_smart_refresh_layout, 7);
    sViewsWithIds.put(R.id.home_hot_recyclerview, 8);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  public FragmentHomeHotBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the inflated tree and fills a nine-entry array: index 0 is the root
    // ConstraintLayout, 1 to 6 are the tagged views and 7 and 8 the id-mapped ones.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private FragmentHomeHotBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 3 reserves the observable slots used in executeBindings. Indexes map as 1 progress bar, 2
    // hint text, 3 icon, 4 action button, 5 title and 6 image.
    super(bindingComponent, root, 3, (OptimizedRecyclerView) bindings[8], (SmartRefreshLayout) bindings[7],
            (ProgressBar) bindings[1], (ImageView) bindings[6], (TextView) bindings[5],
            (Button) bindings[4], (ImageView) bindings[3], (TextView) bindings[2]);
    this.progressBar.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.imageView.setTag(null);
    this.titleText.setTag(null);
    this.actionButton.setTag(null);
    this.iconImage.setTag(null);
    this.hintText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x10 falls in all three masks of executeBindings (0x1b, 0x1a, 0x1c), so a full
      // invalidation recomputes every view. Assigning replaces any pending bits, and that loses
      // nothing because 0x10 covers them all.
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only BR.viewModel is accepted, and any other id returns false without changing the binding.
    // A value of the wrong type fails the cast with a ClassCastException.
    if (BR.viewModel == variableId) {
      setViewModel((LorvenorHomeViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable LorvenorHomeViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized (this) {
      // Bit 0x8 is in every mask, so a new model, null included, makes all three flags be reread
      // and re-registered.
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot numbers follow updateRegistration in executeBindings: case 0 is hotEmptyVisible (bit
    // 0x1), 1 is networkErrorVisible (0x2) and 2 is hotLoadingVisible (0x4).
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelLoading((ObservableField<Boolean>) object, fieldId);
      case 1 :
        return onChangeViewModelEmpty((ObservableField<Boolean>) object, fieldId);
      case 2 :
        return onChangeViewModelError((ObservableField<Boolean>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModelLoading(ObservableField<Boolean> viewModelLoading, int fieldId) {
    // Only a whole-object change marks the slot dirty, and BR._all is the id that
    // ObservableField.set notifies with. Any other property id returns false.
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelEmpty(ObservableField<Boolean> viewModelEmpty, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelError(ObservableField<Boolean> viewModelError, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and clearing the bits under the lock means a change that arrives while views are
    // being updated sets fresh bits for the next pass instead of being lost.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel viewModel = this.viewModel;

    boolean viewModelErrorBoolean0 = false;
    boolean viewModelEmptyBoolean = false;
    boolean viewModelLoadingBoolean = false;
    boolean viewModelErrorBoolean = false;
    ObservableField<java.lang.Boolean> viewModelError = null;
    int viewModelErrorViewVISIBLEViewGONE = 0;
    ObservableField<java.lang.Boolean> viewModelEmpty = null;
    java.lang.Boolean viewModelEmptyGet = null;
    java.lang.Boolean viewModelErrorGet = null;
    int viewModelLoadingViewVISIBLEViewGONE = 0;
    int viewModelErrorBoolean0ViewVISIBLEViewGONE = 0;
    ObservableField<java.lang.Boolean> viewModelLoading = null;
    java.lang.Boolean viewModelLoadingGet = null;

    if ((dirtyFlags & 0x1fL) != 0) {


      // 0x1b covers empty, error, model and full invalidation. An error change also lands here
      // because the image and title visibility depends on both flags.
      if ((dirtyFlags & 0x1bL) != 0) {

        // read viewModel.hotEmptyVisible
        viewModelEmpty = viewModel != null ? viewModel.getHotEmptyVisible() : null;
        // Re-registering on every read moves the listener when the model, and so its
        // ObservableField, has been replaced. A null field unregisters slot 0.
        updateRegistration(0, viewModelEmpty);


        if (viewModelEmpty != null) {
            // read viewModel.hotEmptyVisible.get()
            viewModelEmptyGet = viewModelEmpty.get();
        }
        // safeUnbox turns a null Boolean, whether it comes from a null model, field or value, into
        // false.
        viewModelEmptyBoolean = ViewDataBinding.safeUnbox(viewModelEmptyGet);
        if((dirtyFlags & 0x1bL) != 0) {
          if(viewModelEmptyBoolean) {
                dirtyFlags |= 0x40L;
          }
          else {
                dirtyFlags |= 0x20L;
          }
        }
      }
      // 0x1a leaves out the empty bit, so a change in hotEmptyVisible alone does not touch the
      // action, icon and hint views.
      if ((dirtyFlags & 0x1aL) != 0) {

        // read viewModel.networkErrorVisible
        viewModelError = viewModel != null ? viewModel.getNetworkErrorVisible() : null;
        updateRegistration(1, viewModelError);


        if (viewModelError != null) {
            // read viewModel.networkErrorVisible.get()
            viewModelErrorGet = viewModelError.get();
        }
        viewModelErrorBoolean = ViewDataBinding.safeUnbox(viewModelErrorGet);
        if((dirtyFlags & 0x1aL) != 0) {
          if(viewModelErrorBoolean) {
                dirtyFlags |= 0x100L;
          }
          else {
                dirtyFlags |= 0x80L;
          }
        }
        viewModelErrorViewVISIBLEViewGONE = ((viewModelErrorBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
      }

      if ((dirtyFlags & 0x1cL) != 0) {

        // read viewModel.hotLoadingVisible
        viewModelLoading = viewModel != null ? viewModel.getHotLoadingVisible() : null;
        updateRegistration(2, viewModelLoading);


        if (viewModelLoading != null) {
            // read viewModel.hotLoadingVisible.get()
            viewModelLoadingGet = viewModelLoading.get();
        }
        viewModelLoadingBoolean = ViewDataBinding.safeUnbox(viewModelLoadingGet);
        if((dirtyFlags & 0x1cL) != 0) {
          if(viewModelLoadingBoolean) {
                dirtyFlags |= 0x1000L;
          }
          else {
                dirtyFlags |= 0x800L;
          }
        }
        viewModelLoadingViewVISIBLEViewGONE = ((viewModelLoadingBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
      }
    }
    // batch finished
    if ((dirtyFlags & 0x40L) != 0) {

        // read viewModel.networkErrorVisible
        viewModelError = viewModel != null ? viewModel.getNetworkErrorVisible() : null;
        // When only hotEmptyVisible changed, the error block above was skipped and
        // viewModelErrorGet is still null, so with the empty flag true the error value is read
        // here. For example, dirty bit 0x1 with empty true and error true still ends with the
        // image and title visible.
        updateRegistration(1, viewModelError);


        if (viewModelError != null) {
            // read viewModel.networkErrorVisible.get()
            viewModelErrorGet = viewModelError.get();
        }
    }

    // Image and title show only when both flags are true. Empty true with error false gives GONE,
    // and empty false never consults the error value and gives FALSE.
    if ((dirtyFlags & 0x1bL) != 0) {

        // empty view and network error shown together
        viewModelErrorBoolean0 = ViewDataBinding.safeUnbox(((viewModelEmptyBoolean) ? (viewModelErrorGet) : (java.lang.Boolean.FALSE)));
        if((dirtyFlags & 0x1bL) != 0) {
          if(viewModelErrorBoolean0) {
                dirtyFlags |= 0x400L;
          }
          else {
                dirtyFlags |= 0x200L;
          }
        }
        viewModelErrorBoolean0ViewVISIBLEViewGONE = ((viewModelErrorBoolean0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // batch finished
    if ((dirtyFlags & 0x1cL) != 0) {

        // GONE rather than INVISIBLE, so a hidden progress bar takes no layout space.
        this.progressBar.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x1bL) != 0) {

        this.imageView.setVisibility(viewModelErrorBoolean0ViewVISIBLEViewGONE);
        this.titleText.setVisibility(viewModelErrorBoolean0ViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x1aL) != 0) {

        // These three follow networkErrorVisible alone, so an error while the list is not empty
        // shows them without the image and title.
        this.actionButton.setVisibility(viewModelErrorViewVISIBLEViewGONE);
        this.iconImage.setVisibility(viewModelErrorViewVISIBLEViewGONE);
        this.hintText.setVisibility(viewModelErrorViewVISIBLEViewGONE);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.hotEmptyVisible
      flag 1 (0x2L): viewModel.networkErrorVisible
      flag 2 (0x4L): viewModel.hotLoadingVisible
      flag 3 (0x8L): viewModel
      flag 4 (0x10L): null
      flag 5 (0x20L): viewModel.hotEmptyVisible false
      flag 6 (0x40L): viewModel.hotEmptyVisible true
      flag 7 (0x80L): viewModel.networkErrorVisible false
      flag 8 (0x100L): viewModel.networkErrorVisible true
      flag 9 (0x200L): hotEmptyVisible && networkErrorVisible false
      flag 10 (0x400L): hotEmptyVisible && networkErrorVisible true
      flag 11 (0x800L): viewModel.hotLoadingVisible false
      flag 12 (0x1000L): viewModel.hotLoadingVisible true
    flag mapping end*/
  // dirty flag end
}
