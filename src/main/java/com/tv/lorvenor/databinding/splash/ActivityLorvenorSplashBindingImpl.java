/*
 * Concrete binding for the splash layout that shows the view model's splash time on countdownText
 * as whole seconds and hides that text when the time is not above zero. The constructor finds the
 * views through mapBindings and invalidates everything. setViewModel and changes to the observed
 * LiveData set bits in dirtyFlags and request a rebind, and executeBindings later takes and clears
 * those bits under the lock and recomputes. The LiveData from getSplashTime is registered as local
 * field 0, so its updates come back through onFieldChange.
 */
package com.tv.lorvenor.databinding.splash;

import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.tv.lorvenor.R;

import tv.lorvenor.splash.viewmodel.LorvenorSplashViewModel;

public class ActivityLorvenorSplashBindingImpl extends ActivityLorvenorSplashBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Indices 2 to 4 must match the casts of bindings[2], [3] and [4] in the private constructor;
    // index 0 is the root, and index 1 is countdownText, which has no entry here.
    sViewsWithIds.put(R.id.splashImage, 2);
    sViewsWithIds.put(R.id.splashSkip, 3);
    sViewsWithIds.put(R.id.loginFragment, 4);
  }
  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  public ActivityLorvenorSplashBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 is the size of the bindings array, one slot for each index from 0 to 4.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private ActivityLorvenorSplashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.FrameLayout) bindings[4]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[1]
        );
    this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.countdownText.setTag(null);
    setRootTag(root);
    // Sets flag 0x4 so the first executeBindings passes its 0x7 check and binds even before any
    // view model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 5 is the viewModel BR id; any other id is ignored and reported with false. A non-null value
    // of another type throws ClassCastException.
    if (5 == variableId) {
      setViewModel((LorvenorSplashViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable LorvenorSplashViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelCountdown((LiveData<Long>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelCountdown(LiveData<Long> ViewModelCountdown, int fieldId) {
    // fieldId 0, listed as _all in the BR table, sets flag 0x1; any other id leaves the flags
    // untouched and returns false.
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The copy and clear happen under the lock, so a change that arrives during binding sets
      // fresh bits and is bound on the next pass instead of being lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String viewModelCountdownJavaLangObjectNullCountdownDown  = null;
    android.arch.lifecycle.LiveData<java.lang.Long> viewModelCountdown = null;
    long universalMillis = 0;
    java.lang.Long viewModelCountdownJavaLangObjectNull = null;
    tv.lorvenor.splash.viewmodel.LorvenorSplashViewModel viewModel = null;
    java.lang.String androidxDatabindingAdapterTextViewJavaLangCharSequenceViewModelCountdownJavaLangObjectNullCountdownDown  = null;
    boolean viewModelCountdownUniversalMillis = false;
    int uiDownloadsplashcountdownVISIBLEUiDownloadsplashcountdownGONE = 0;

    viewModel = this.viewModel;
    if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.getSplashTime()
                    viewModelCountdown = viewModel.getSplashTime();
                }
                // This runs on every pass, so a new view model moves the observer to its own
                // LiveData, and a null view model registers null in slot 0.
                updateLiveDataRegistration(0, viewModelCountdown);


                if (viewModelCountdown != null) {
                    // read viewModel.getSplashTime().getValue()
                    viewModelCountdownJavaLangObjectNull = viewModelCountdown.getValue();
                }

                // unbox the splash time, null counts as 0
                universalMillis = ViewDataBinding.safeUnbox(viewModelCountdownJavaLangObjectNull);
                // splash time > 0
                viewModelCountdownUniversalMillis = (universalMillis) > (0L);
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelCountdownUniversalMillis) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

                // splash time / 1000
                androidxDatabindingAdapterTextViewJavaLangCharSequenceViewModelCountdownJavaLangObjectNullCountdownDown  = java.lang.Long.toString((universalMillis) / (1000L));
                // splash time / 1000 + "s"
                viewModelCountdownJavaLangObjectNullCountdownDown  = androidxDatabindingAdapterTextViewJavaLangCharSequenceViewModelCountdownJavaLangObjectNullCountdownDown  + "s";

                // Integer division truncates: 3500 ms gives "3s", and 999 ms gives "0s" while the
                // view stays visible. A null value unboxes to 0, which gives "0s" with the view
                // GONE.
                uiDownloadsplashcountdownVISIBLEUiDownloadsplashcountdownGONE = ((viewModelCountdownUniversalMillis) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Visibility and text are written together, and only when flag 0x1, 0x2 or 0x4 was
            // set.
            this.countdownText.setVisibility(uiDownloadsplashcountdownVISIBLEUiDownloadsplashcountdownGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.countdownText, viewModelCountdownJavaLangObjectNullCountdownDown );
        }
  }
  //dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.getSplashTime()
      flag 1 (0x2L): viewModel
      flag 2 (0x4L): null
      flag 3 (0x8L): splash time not above 0
      flag 4 (0x10L): splash time above 0
  flag mapping end*/
}
