package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binding of layout network_error_item: it binds no view and takes no variable.
 */
public class ErrorTipBinding extends GuidanceBinding {

    public ErrorTipBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
