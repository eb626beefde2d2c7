/*
 * Holds the hand image of the profile guide and leaves setViewModel abstract.
 * GuidanceProfileBinding passes the hand in from slot 1 of its mapped views and supplies
 * setViewModel.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;

/**
 * Base of the profile guide binding (profile_guidance) included in the home app bar.
 */
public abstract class GuidanceProfileBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView guidanceProfileHand;

    /**
     * localFieldCount is forwarded unchanged; the subclass passes 0.
     */
    protected GuidanceProfileBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView guidanceProfileHand) {
        super(bindingComponent, root, localFieldCount);
        this.guidanceProfileHand = guidanceProfileHand;
    }

    public abstract void setViewModel(@Nullable LorvenorHomeViewModel viewModel);
}
