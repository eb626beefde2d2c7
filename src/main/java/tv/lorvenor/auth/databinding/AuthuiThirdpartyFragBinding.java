/*
 * Declares the binding for the authui_thirdparty_frag layout. It holds one public final reference
 * per view and a bindable viewModel field. AuthuiThirdpartyFragBindingImpl finds the views and
 * passes them up through the constructor. That constructor assigns every field once, so the
 * references never change for the life of the binding. No getter for the view model is declared
 * here, so only subclasses can read it.
 */
package tv.lorvenor.auth.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;

import tv.athena.widget.DrawableCenterTextView;
import tv.lorvenor.auth.viewmodels.LoginViewModel;

public abstract class AuthuiThirdpartyFragBinding extends ViewDataBinding {
    @NonNull
    public final Guideline bottomGuideline;
    @NonNull
    public final ImageView googleImage;
    @NonNull
    public final DrawableCenterTextView facebookButton;
    @NonNull
    public final Guideline guideline;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final TextView loginWithText;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView logoText;
    /**
     * An SVGAImageView, used for the logo animation.
     */
    @NonNull
    public final SVGAImageView logoAnimation;
    @NonNull
    public final ImageView phoneImage;
    @NonNull
    public final TextView skipButton;
    @NonNull
    public final CoordinatorLayout snackBar;
    @NonNull
    public final View topBar;
    @NonNull
    public final Guideline topGuideline;
    @NonNull
    public final TextView privacyPolicy;
    /**
     * Named viewModel here, not mViewModel as in the phone login binding. The subclass writes it
     * in setViewModel.
     */
    @Bindable
    protected LoginViewModel viewModel;

    /**
     * The subclass passes 0 for localFieldCount because it registers no observables. Parameters
     * are in a different order from the field declarations, so callers must follow this list.
     */
    protected AuthuiThirdpartyFragBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, Guideline guideline, TextView loginWithText, SVGAImageView logoAnimation, TextView logoText, CoordinatorLayout snackBar, ImageView backButton, ConstraintLayout rootLayout, ImageView googleImage, ImageView phoneImage, TextView skipButton, Guideline bottomGuideline, Guideline topGuideline, View topBar, DrawableCenterTextView facebookButton, TextView privacyPolicy) {
        super(bindingComponent, root, localFieldCount);
        this.guideline = guideline;
        this.loginWithText = loginWithText;
        this.logoAnimation = logoAnimation;
        this.logoText = logoText;
        this.snackBar = snackBar;
        this.backButton = backButton;
        this.rootLayout = rootLayout;
        this.googleImage = googleImage;
        this.phoneImage = phoneImage;
        this.skipButton = skipButton;
        this.bottomGuideline = bottomGuideline;
        this.topGuideline = topGuideline;
        this.topBar = topBar;
        this.facebookButton = facebookButton;
        this.privacyPolicy = privacyPolicy;
    }
}
