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

  @android.support.annotation.ag
  private static final ViewDataBinding.b includes;
  @android.support.annotation.ag
  private static final SparseIntArray viewsWithIds;
  static {
    includes = new ViewDataBinding.b(6);
    includes.a(0, new String[]{}, new int[]{}, new int[]{});
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.home_recent_smart_refresh_layout, 4);
    viewsWithIds.put(R.id.home_recent_recyclerview, 5);
  }
  private long mDirtyFlags = -1L;
  // views
  @android.support.annotation.af
  private final ConstraintLayout mboundView0;

  public FragmentHomeRecentBindingImpl(@android.support.annotation.ag android.databinding.k bindingComponent, @android.support.annotation.af View root) {
    this(bindingComponent, root, a(bindingComponent, root, 6, includes, viewsWithIds));
  }
  private FragmentHomeRecentBindingImpl(android.databinding.k bindingComponent, View root, Object[] bindings) {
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
    a(root);
    e();
  }

  @Override
  public void e() {
    synchronized(this) {
      mDirtyFlags = 0x8L;
    }
    headerBinding.e();
    h();
  }

  @Override
  public boolean f() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (headerBinding.f()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean a(int variableId, @android.support.annotation.ag Object variable)  {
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
  public void setViewModel(@android.support.annotation.ag LorvenorHomeViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.h();
  }

  @Override
  public void a(@android.support.annotation.ag android.arch.lifecycle.f lifecycleOwner) {
    super.a(lifecycleOwner);
    this.headerBinding.a(lifecycleOwner);
  }

  @Override
  protected boolean a(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeHeaderBinding((ContentBindingBase) object, fieldId);
      case 1 :
        return onChangeEmptyFlag((ObservableField<Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeHeaderBinding(ContentBindingBase HeaderBinding, int fieldId) {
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
  protected void d() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    LorvenorHomeViewModel viewModel = this.viewModel;
    int viewModelRecentEmptyVisibleViewVISIBLEViewGONE = 0;
    android.databinding.ObservableField<java.lang.Boolean> viewModelRecentEmptyVisible = null;
    java.lang.Boolean viewModelRecentEmptyVisibleGet = null;
    boolean safeUnboxViewModelRecentEmptyVisibleGet = false;

    if ((dirtyFlags & 0xeL) != 0) {



        if (viewModel != null) {
          // read viewModel.recentEmptyVisible
          viewModelRecentEmptyVisible = viewModel.getRecentEmptyVisible();
        }
        a(1, viewModelRecentEmptyVisible);


        if (viewModelRecentEmptyVisible != null) {
          // read viewModel.recentEmptyVisible.get()
          viewModelRecentEmptyVisibleGet = viewModelRecentEmptyVisible.get();
        }


        // read ViewDataBinding.safeUnbox(viewModel.recentEmptyVisible.get())
        safeUnboxViewModelRecentEmptyVisibleGet = ViewDataBinding.a(viewModelRecentEmptyVisibleGet);
        if((dirtyFlags & 0xeL) != 0) {
          if(safeUnboxViewModelRecentEmptyVisibleGet) {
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

      this.emptyImage.setVisibility(viewModelRecentEmptyVisibleViewVISIBLEViewGONE);
      this.emptyText.setVisibility(viewModelRecentEmptyVisibleViewVISIBLEViewGONE);
    }
    a(this.headerBinding);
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
