package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binding of layout recent_guidance_banner: it binds no view and takes no variable.
 */
public class GuidanceBannerBinding extends GuidanceBinding {

    public GuidanceBannerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
