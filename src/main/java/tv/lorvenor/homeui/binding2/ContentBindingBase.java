package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Base of the recent tab's guide hint binding (recent_guidance_hint): a text with an arrow above it.
 */
public abstract class ContentBindingBase extends ViewDataBinding {
    @NonNull
    public final TextView text;
    @NonNull
    public final ImageView upArrow;

    protected ContentBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount, TextView text, ImageView upArrow) {
        super(bindingComponent, root, localFieldCount);
        this.text = text;
        this.upArrow = upArrow;
    }
}
