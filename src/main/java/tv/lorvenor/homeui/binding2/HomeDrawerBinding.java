/*
 * Abstract binding for a drawer screen that holds a DrawerLayout, a NavigationView, a nested
 * HomeBaseBinding for the content and a bindable LorvenorHomeViewModel, leaving setViewModel to a
 * concrete subclass.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

public abstract class HomeDrawerBinding extends ViewDataBinding {
    protected HomeDrawerBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, HomeBaseBinding contentBinding, DrawerLayout drawerLayout, NavigationView navigationView) {
        super(bindingComponent, root, localFieldCount);
        this.contentBinding = contentBinding;
        // Marks the content binding as contained in this one, so its rebind requests are routed to
        // this outer binding.
        this.setContainedBinding(this.contentBinding);
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
    }

    @NonNull
    public final HomeBaseBinding contentBinding;
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final NavigationView navigationView;
    /**
     * Subclasses store the model here; the constructor never sets it, so it is null until
     * setViewModel runs.
     */
    @Bindable
    protected LorvenorHomeViewModel viewModel;


    public abstract void setViewModel(@Nullable LorvenorHomeViewModel viewModel);
}
