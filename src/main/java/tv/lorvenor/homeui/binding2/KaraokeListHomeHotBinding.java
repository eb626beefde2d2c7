/*
 * Declares the typed holder for the karaoke hot-list home layout. It keeps final references to a
 * corner icon, two title texts, a RecyclerView and a separate clickable view, plus one bindable
 * LorvenorHomeViewModel. Callers get an instance only through the static inflate methods, which go
 * through DataBindingUtil and the layout resource. A concrete subclass supplies setViewModel and
 * decides what a new model triggers.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

public abstract class KaraokeListHomeHotBinding extends ViewDataBinding {
    /**
     * Bindable, so the subclass can announce changes with notifyPropertyChanged(BR.viewModel); it
     * stays null until setViewModel runs.
     */
    @android.databinding.Bindable
    protected LorvenorHomeViewModel viewModel;
    @android.support.annotation.NonNull
    public final ImageView cornerIcon;
    @android.support.annotation.NonNull
    public final TextView title1;
    @android.support.annotation.NonNull
    public final TextView title2;
    @android.support.annotation.NonNull
    public final RecyclerView recyclerView;
    @android.support.annotation.NonNull
    public final View rootView;

    /**
     * Receives views the subclass has already pulled out of the inflated layout; localFieldCount
     * is the number of observable fields the binding watches, and the subclass passes 0.
     */
    protected KaraokeListHomeHotBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount, ImageView cornerIcon, TextView title1, TextView title2, RecyclerView recyclerView, View rootView) {
        super(bindingComponent, root_, localFieldCount);
        this.cornerIcon = cornerIcon;
        this.title1 = title1;
        this.title2 = title2;
        this.recyclerView = recyclerView;
        this.rootView = rootView;
    }

    @android.support.annotation.NonNull
    public static KaraokeListHomeHotBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form with the default component held by DataBindingUtil,
        // which is null unless one was registered.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @android.support.annotation.NonNull
    public static KaraokeListHomeHotBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast holds only while this layout resource is mapped to this binding type; with
        // attachToRoot true the new view is also added to root.
        return (KaraokeListHomeHotBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.layout_karaoke_list_home_hot, root, attachToRoot, bindingComponent);
    }

    public LorvenorHomeViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@android.support.annotation.Nullable LorvenorHomeViewModel viewModel);
}
