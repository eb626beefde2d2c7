/*
 * Abstract holder for a search-word row's title view plus the word and handler variables, which
 * the subclass sets and reads at click time.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import tv.lorvenor.homeui.search.viewmodel.SearchWord;
import tv.lorvenor.homeui.search.ui.items.SearchWordListener;

public abstract class SearchWordBaseBinding extends ViewDataBinding {

    protected SearchWordBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , TextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
    }

    @Bindable
    protected SearchWord word;
    /**
     * Null until set; while it is null the subclass ignores clicks.
     */
    @Bindable
    protected SearchWordListener handler;
    @NonNull
    public final TextView titleView;

}
