/*
 * Binds the header to the view model. The title shows selectAllText; the count text shows
 * selectedCount and, together with the subtitle, is visible only while that count is above zero.
 * The back button and title route clicks to onBackClick and onMoreClick. The two LiveData values
 * are observed through slots 0 and 1, whose callbacks set bits in mDirtyFlags. executeBindings
 * takes and clears that mask under the lock and then updates only the views whose bits are set,
 * reusing one listener object of each kind re-pointed at each new view model.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

/**
 * Header 的 binding
 */
public class HomeHeaderBindingImpl extends HomeHeaderBinding {

  @android.support.annotation.Nullable
  private static final ViewDataBinding.IncludedLayouts includes;
  @android.support.annotation.Nullable
  private static final SparseIntArray viewsWithIds;
  static {
    // No included layouts; only appbar_area, which has no expressions, is mapped, to slot 5.
    includes = null;
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.appbar_area, 5);
  }
  // views
  @android.support.annotation.NonNull
  private final ConstraintLayout rootLayout;
  // listeners
  private TitleClickListener titleListener;
  /**
   * Like titleListener, this is created on first use and then reused, with only its target view
   * model replaced.
   */
  private BackClickListener backListener;
  /**
   * Bit 0 count LiveData, bit 1 title LiveData, bit 2 viewModel, bit 3 full invalidation; bits 4
   * and 5 live only in a local copy. The initial -1 marks everything dirty.
   */
  private long mDirtyFlags = -1L;

  public HomeHeaderBindingImpl(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
    // Six slots: 0 root, 1 back button, 2 count, 3 subtitle, 4 title, 5 app-bar area.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
  }
  private HomeHeaderBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two registration slots, one for each LiveData watched in executeBindings.
    super(bindingComponent, root, 2
        , (View) bindings[5]
        , (ImageView) bindings[1]
        , (TextView) bindings[4]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        );
    this.backButton.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.titleText.setTag(null);
    this.countText.setTag(null);
    this.subtitleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x8 falls inside every mask tested later (0xf, 0xd, 0xe, 0xc), so one pass refreshes every
      // view.
      mDirtyFlags = 0x8L;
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
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is selectedCount and slot 1 is selectAllText, matching the two
    // updateLiveDataRegistration calls.
    switch (localFieldId) {
      case 0 :
        return onChangeCount((android.arch.lifecycle.MutableLiveData<Integer>) object, fieldId);
      case 1 :
        return onChangeTitle((android.arch.lifecycle.MutableLiveData<String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeCount(android.arch.lifecycle.MutableLiveData<Integer> Count, int fieldId) {
    // Only BR._all marks the count dirty; any other field id returns false.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeTitle(android.arch.lifecycle.MutableLiveData<String> Title, int fieldId) {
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
      dirtyFlags = mDirtyFlags;
      // Copy-and-clear under the lock, so updates made during the pass set new bits and cause
      // another pass.
      mDirtyFlags = 0;
    }
    int countTextGetValueIntValueViewVISIBLEViewGONE = 0;
    java.lang.String titleTextGetValue = null;
    TitleClickListener viewModelMoreClickAndroidViewView2 = null;
    BackClickListener viewModelOnBackClickAndroidViewView = null;
    android.arch.lifecycle.MutableLiveData<java.lang.Integer> viewModelGuideEvent = null;
    boolean countTextGetValueIntGtThis0 = false;
    android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSelectAllText = null;
    java.lang.Integer countTextGetValue = null;
    int countTextGetValueInt = 0;
    java.lang.String countTextCountTextGetValueInt = null;
    LorvenorHomeViewModel viewModel = this.viewModel;

    // 0xf covers any change; the inner test narrows to 0xc (viewModel or full invalidation), since
    // LiveData updates never change the listeners.
    if ((dirtyFlags & 0xfL) != 0) {



        // With a null viewModel both listener locals stay null, and the click handlers are cleared
        // later in this pass.
        if ((dirtyFlags & 0xcL) != 0 && viewModel != null) {
          // read viewModel::onMoreClick
          viewModelMoreClickAndroidViewView2 = (((titleListener == null) ? (titleListener = new TitleClickListener()) : titleListener).setViewModel(viewModel));
          // read viewModel::onBackClick
          viewModelOnBackClickAndroidViewView = (((backListener == null) ? (backListener = new BackClickListener()) : backListener).setViewModel(viewModel));
        }
    }
    // 0xd is bits 0, 2 and 3: the count LiveData changed, the viewModel was replaced, or
    // everything was invalidated.
    if ((dirtyFlags & 0xdL) != 0) {

        if (viewModel != null) {
          // read viewModel.selectedCount
          viewModelGuideEvent = viewModel.getSelectedCount();
        }
        // Moves slot 0 onto the current selectedCount LiveData, or onto none, so its updates reach
        // onChangeCount.
        updateLiveDataRegistration(0, viewModelGuideEvent);


        if (viewModelGuideEvent != null) {
          // read viewModel.selectedCount.getValue()
          countTextGetValue = viewModelGuideEvent.getValue();
        }


        // read ViewDataBinding.safeUnbox(viewModel.selectedCount.getValue())
        countTextGetValueInt = ViewDataBinding.safeUnbox(countTextGetValue);
        // read ("")+(viewModel.selectedCount.getValue())
        countTextCountTextGetValueInt = ("")+(countTextGetValue);


        // read (ViewDataBinding.safeUnbox(viewModel.selectedCount.getValue())) > 0
        countTextGetValueIntGtThis0 = (countTextGetValueInt) > 0;
        if((dirtyFlags & 0xdL) != 0) {
          if(countTextGetValueIntGtThis0) {
                // These branch bits are set on the local copy only and never stored.
                dirtyFlags |= 0x20L;
          }
          else {
                dirtyFlags |= 0x10L;
          }
        }


        // read ((ViewDataBinding.safeUnbox(viewModel.selectedCount.getValue())) > 0) ? View.VISIBLE : View.GONE
        countTextGetValueIntValueViewVISIBLEViewGONE = ((countTextGetValueIntGtThis0) ? (View.VISIBLE) : (View.GONE));
    }
    // 0xe is bits 1, 2 and 3, so the title refreshes when its LiveData, the viewModel or
    // everything changes.
    if ((dirtyFlags & 0xeL) != 0) {

        if (viewModel != null) {
          // read viewModel.selectAllText
          viewModelSelectAllText = viewModel.getSelectAllText();
        }
        // Moves slot 1 onto the current selectAllText LiveData so its updates reach onChangeTitle.
        updateLiveDataRegistration(1, viewModelSelectAllText);


        if (viewModelSelectAllText != null) {
          // read viewModel.selectAllText.getValue()
          titleTextGetValue = viewModelSelectAllText.getValue();
        }
    }
    // Listeners are reinstalled only when the viewModel changed or everything was invalidated.
    if ((dirtyFlags & 0xcL) != 0) {

      this.backButton.setOnClickListener(viewModelOnBackClickAndroidViewView);
      this.titleText.setOnClickListener(viewModelMoreClickAndroidViewView2);
    }
    if ((dirtyFlags & 0xeL) != 0) {

      android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleTextGetValue);
    }
    if ((dirtyFlags & 0xdL) != 0) {

      android.databinding.adapters.TextViewBindingAdapter.setText(this.countText, countTextCountTextGetValueInt);
      // The count and the subtitle always share one visibility value, driven by count > 0.
      this.countText.setVisibility(countTextGetValueIntValueViewVISIBLEViewGONE);
      this.subtitleText.setVisibility(countTextGetValueIntValueViewVISIBLEViewGONE);
    }
  }
  // Listener Stub Implementations
  public static class TitleClickListener implements android.view.View.OnClickListener{
    /**
     * Holds the view model that receives clicks; it is replaced on each bind where the view model
     * changed.
     */
    private LorvenorHomeViewModel value;
    public TitleClickListener setViewModel(LorvenorHomeViewModel value) {
      this.value = value;
      // A null view model returns null, so the title gets no listener and onClick is not reached
      // through this binding with an empty value.
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards the clicked view to the view model's onMoreClick.
      this.value.onMoreClick(arg0);
    }
  }
  public static class BackClickListener implements android.view.View.OnClickListener{
    private LorvenorHomeViewModel value;
    /**
     * Same null rule as the title listener: a null view model yields no listener for the back
     * button.
     */
    public BackClickListener setViewModel(LorvenorHomeViewModel value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Forwards the clicked view to the view model's onBackClick.
      this.value.onBackClick(arg0);
    }
  }
  /* flag mapping
   *   bitflag 0: viewModel.selectedCount
   *   bitflag 1: viewModel.selectAllText
   *   bitflag 2: viewModel
   *   bitflag 3: null
   *   bitflag 4: viewModel.selectedCount.getValue() <= 0
   *   bitflag 5: viewModel.selectedCount.getValue() > 0
   * flag mapping end*/
}
