/*
 * Abstract binding for the recent-songs header layout: it exposes the title, core area and storage
 * info views, and holds a HomeRecentSongItem as its view model. The static inflate methods hand
 * the layout resource to DataBindingUtil, and setViewModel is left abstract so the concrete
 * binding can mark its own dirty state when the item changes.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem;

public abstract class RecentHeaderBinding extends ViewDataBinding {

    @NonNull
    public final View coreArea;
    @NonNull
    public final TextView recentHeaderTitle;
    @NonNull
    public final TextView storageInfoText;

    // variables
    @Bindable
    protected HomeRecentSongItem viewModel;

    /**
     * The constructor takes the title first, then the core area, then the storage text; subclasses
     * must pass the views in that order.
     */
    protected RecentHeaderBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , TextView recentHeaderTitle, View coreArea, TextView storageInfoText) {
        super(bindingComponent, root, localFieldCount);
        this.recentHeaderTitle = recentHeaderTitle;
        this.coreArea = coreArea;
        this.storageInfoText = storageInfoText;
    }

    @NonNull
    public static RecentHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root
            , boolean attachToRoot) {
        // Uses the default component that was set through DataBindingUtil.setDefaultComponent, or
        // null if none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecentHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root
            , boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Binds the header layout resource; attachToRoot works as in LayoutInflater.inflate.
        return DataBindingUtil.inflate(inflater, R.layout.layout_home_recent_header, root, attachToRoot,
                bindingComponent);
    }

    public HomeRecentSongItem getViewModel() {
        return viewModel;
    }

    /**
     * Implementations must mark their own dirty state and request a rebind, because the base only
     * stores the field.
     */
    public abstract void setViewModel(@Nullable HomeRecentSongItem viewModel);
}
