/*
 * Drives the home drawer layout and forwards its view model to the included app-bar binding.
 * setViewModel stores the model, sets dirty bit 0x1 and requests a rebind. invalidateAll sets bit
 * 0x2 and also invalidates the included binding. When either bit is set, executeBindings hands the
 * model to contentBinding, then runs the included binding's own pending work, so the two stay in
 * step.
 */
package tv.lorvenor.homeui.binding2;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.View;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

/**
 * Binding of activity_lorvenor_home: the drawer, its navigation view and the included app bar
 * (app_bar_lorvenor_home), which gets the same view model.
 */
public class HomeDrawerBindingImpl extends HomeDrawerBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // The include sits under root slot 0, uses layout app_bar_lorvenor_home, and its binding
        // lands in slot 1 of the mapped array.
        sIncludes.setIncludes(0, new String[]{"app_bar_lorvenor_home"}, new int[]{1}, new int[]{R.layout.app_bar_lorvenor_home});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nav_view, 2);
    }
    private long mDirtyFlags = -1;

    public HomeDrawerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the DrawerLayout root, 1 the included app-bar binding, 2 the
        // NavigationView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private HomeDrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (HomeBaseBinding) bindings[1], (DrawerLayout) bindings[0], (NavigationView) bindings[2]);
        this.drawerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, so a pending 0x1 is dropped. Bit 0x2 alone still passes
            // the 0x3 test in executeBindings, so the model is re-sent anyway.
            mDirtyFlags = 0x2L;
        }
        contentBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here, even when this binding's
        // own flags are clear.
        return contentBinding.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((LorvenorHomeViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable LorvenorHomeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included binding gets the same lifecycle owner as this one.
        contentBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            contentBinding.setViewModel(viewModel);
        }
        executeBindingsOn(contentBinding);
    }
}
