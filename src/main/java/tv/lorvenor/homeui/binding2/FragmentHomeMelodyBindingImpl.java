/*
 * Shows either the empty group (refresh button, image, title) or the error group (action button,
 * icon, hint) of the melody tab, and only while the song list is empty. A new model, a change in
 * the ObservableArrayList of songs (slot 1, bit 0x2) or a change in the networkError LiveData
 * (slot 0, bit 0x1) sets dirty bits. executeBindings then reads the list, reads the error only
 * when the list is empty, and sets all six visibilities in one step.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableArrayList;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.melody.bean.MelodyListResult;
import tv.lorvenor.homeui.melody.viewmodel.MelodyListViewModel;

public class FragmentHomeMelodyBindingImpl extends FragmentHomeMelodyBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // The refresh layout and the list are found by id at indexes 7 and 8, while the six views
    // bound below come from tags at indexes 1 to 6.
    sViewsWithIds.put(R.id.melodyRefreshLayout, 7);
    sViewsWithIds.put(R.id.home_melody_rv, 8);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  public FragmentHomeMelodyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private FragmentHomeMelodyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 reserves the list and LiveData slots. Indexes map as 6 refresh button, 5 image, 4 title, 3
    // action button, 2 icon and 1 hint.
    super(bindingComponent, root, 2, (RecyclerView) bindings[8], (SmartRefreshLayout) bindings[7],
            (Button) bindings[6], (ImageView) bindings[5], (TextView) bindings[4],
            (Button) bindings[3], (ImageView) bindings[2], (TextView) bindings[1]);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.refreshButton.setTag(null);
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
      // 0x8 lies inside 0xf, the only mask the first pass tests, so invalidation reruns the whole
      // pass.
      mDirtyFlags = 0x8L;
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
    if (BR.viewModel == variableId) {
      setViewModel((MelodyListViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable MelodyListViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized (this) {
      // 0x4 causes the list to be reread and re-registered, and the error as well when the new
      // list is empty.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Case 0 is the LiveData registered through updateLiveDataRegistration(0, ...) and case 1 the
    // list registered through updateRegistration(1, ...). Each case sets bit 1 << slot.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelLoading((android.arch.lifecycle.MutableLiveData<Boolean>) object, fieldId);
      case 1 :
        return onChangeViewModelSongTypes((ObservableArrayList<MelodyListResult.MrSongType>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModelLoading(android.arch.lifecycle.MutableLiveData<Boolean> viewModelLoading, int fieldId) {
    // Any property id other than BR._all is ignored and returns false.
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelSongTypes(ObservableArrayList<MelodyListResult.MrSongType> viewModelSongTypes, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    tv.lorvenor.homeui.melody.viewmodel.MelodyListViewModel viewModel = this.viewModel;

    java.lang.Boolean viewModelLoadingGet = null;
    boolean viewModelLoadingBoolean = false;
    android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelLoading = null;
    boolean viewModelSongTypesBoolean = false;
    ObservableArrayList<MelodyListResult.MrSongType> viewModelSongTypes = null;
    boolean emptyVisible = false;
    boolean errorVisible = false;

    // Every bit ever stored falls in 0xf, so the list is always reread. A null model or null list
    // counts as not empty, which later hides all six views.
    if ((dirtyFlags & 0xfL) != 0) {

        // read viewModel.melodyList
        viewModelSongTypes = viewModel != null ? viewModel.getMelodyList() : null;
        updateRegistration(1, viewModelSongTypes);


        // read viewModel.melodyList.isEmpty()
        viewModelSongTypesBoolean = viewModelSongTypes != null ? viewModelSongTypes.isEmpty() : false;
        if((dirtyFlags & 0xfL) != 0) {
          if(viewModelSongTypesBoolean) {
                // An empty list sets 0x20 and 0x80, which gate the error read below, while a
                // non-empty list sets 0x10 and 0x40 and skips that read.
                dirtyFlags |= 0x20L | 0x80L;
          }
          else {
                dirtyFlags |= 0x10L | 0x40L;
          }
        }
    }

    if ((dirtyFlags & 0xa0L) != 0) {

        // read viewModel.networkError
        viewModelLoading = viewModel != null ? viewModel.getNetworkError() : null;
        // updateLiveDataRegistration is reached only when the list was empty in this pass. A null
        // LiveData or null value unboxes to false.
        updateLiveDataRegistration(0, viewModelLoading);


        if (viewModelLoading != null) {
            // read viewModel.networkError.value
            viewModelLoadingGet = viewModelLoading.getValue();
        }
        viewModelLoadingBoolean = ViewDataBinding.safeUnbox(viewModelLoadingGet);
        if ((dirtyFlags & 0x20L) != 0) {
            // With an empty list, the empty group shows exactly when there is no network error.
            emptyVisible = !viewModelLoadingBoolean;
        }
    }

    if ((dirtyFlags & 0xfL) != 0) {

        // empty list without error shows the empty views, empty list with error the error views
        emptyVisible = ((viewModelSongTypesBoolean) ? (emptyVisible) : (false));
        // Worked cases: an empty list with error false gives emptyVisible true and errorVisible
        // false, an empty list with error true gives the reverse, and a non-empty list gives false
        // for both whatever the error.
        errorVisible = ((viewModelSongTypesBoolean) ? (viewModelLoadingBoolean) : (false));
    }
    // batch finished
    if ((dirtyFlags & 0xfL) != 0) {

        // All six views are set on every pass, since any dirty bit matches 0xf, and each boolean
        // passes through VisibilityAdapter.toVisibility before setVisibility.
        this.refreshButton.setVisibility(tv.lorvenor.binding.VisibilityAdapter.toVisibility(emptyVisible));
        this.imageView.setVisibility(tv.lorvenor.binding.VisibilityAdapter.toVisibility(emptyVisible));
        this.titleText.setVisibility(tv.lorvenor.binding.VisibilityAdapter.toVisibility(emptyVisible));
        this.actionButton.setVisibility(tv.lorvenor.binding.VisibilityAdapter.toVisibility(errorVisible));
        this.iconImage.setVisibility(tv.lorvenor.binding.VisibilityAdapter.toVisibility(errorVisible));
        this.hintText.setVisibility(tv.lorvenor.binding.VisibilityAdapter.toVisibility(errorVisible));
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.networkError
      flag 1 (0x2L): viewModel.melodyList
      flag 2 (0x4L): viewModel
      flag 3 (0x8L): null
      flag 4 (0x10L): viewModel.melodyList.isEmpty() false
      flag 5 (0x20L): viewModel.melodyList.isEmpty() true
      flag 6 (0x40L): viewModel.melodyList.isEmpty() false
      flag 7 (0x80L): viewModel.melodyList.isEmpty() true
    flag mapping end*/
  // dirty flag end
}
