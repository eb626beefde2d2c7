/*
 * Abstract holder for a word row's title view and its three bindable variables: the word, the
 * click handler and the item position, which the subclass stores and reads.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import tv.lorvenor.homeui.search.ui.items.LenovoWord;
import tv.lorvenor.homeui.search.ui.items.LenovoWordListener;

public abstract class LenovoWordBaseBinding extends ViewDataBinding {

    protected LenovoWordBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , TextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
    }

    @Bindable
    protected LenovoWord word;
    @Bindable
    protected LenovoWordListener handler;
    /**
     * Boxed so it can stay null until set; the subclass passes it as-is to the handler on click.
     */
    @Bindable
    protected Integer position;
    @NonNull
    public final TextView titleView;

}
