package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.databinding.c;
import android.databinding.k;
import android.support.annotation.af;
import android.support.annotation.ag;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

/**
 * Binding for the home drawer: the drawer layout, its navigation view and the included home
 * content binding. Subclasses implement setViewModel.
 */
public abstract class HomeDrawerBinding extends ViewDataBinding {
    protected HomeDrawerBinding(k bindingComponent, View root, int localFieldCount, HomeBaseBinding contentBinding, DrawerLayout drawerLayout, NavigationView navigationView) {
        super(bindingComponent, root, localFieldCount);
        this.contentBinding = contentBinding;
        // The field is assigned first, so b() receives the same included binding this object
        // holds.
        this.b(this.contentBinding);
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
    }

    @af
    public final HomeBaseBinding contentBinding;
    @af
    public final DrawerLayout drawerLayout;
    @af
    public final NavigationView navigationView;
    @c
    protected LorvenorHomeViewModel viewModel;


    public abstract void setViewModel(@ag LorvenorHomeViewModel viewModel);
}
