/*
 * Abstract holder for a progress bar and a tip text view, which the subclass passes in after
 * mapping; it declares no bindable variables.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class ProgressTipBaseBinding extends ViewDataBinding {

    protected ProgressTipBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ProgressBar progressBar
        , TextView tipView) {
        super(bindingComponent, root, localFieldCount);
        this.progressBar = progressBar;
        this.tipView = tipView;
    }

    /**
     * Both views are final and are set once by the constructor.
     */
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView tipView;

}
