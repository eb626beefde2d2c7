/*
 * Declares the binding for the authui_phone_login layout. It exposes each view of that layout as a
 * public final field and keeps the bound LoginViewModel. AuthuiPhoneLoginBindingImpl finds the
 * views and passes them up through the constructor, which assigns every field once. The subclass
 * also implements setViewModel, which stores the model that getViewModel returns.
 */
package tv.lorvenor.auth.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.auth.viewmodels.LoginViewModel;

public abstract class AuthuiPhoneLoginBinding extends ViewDataBinding {
    @NonNull
    public final ImageView arrow;
    @NonNull
    public final Guideline authGuideline;
    @NonNull
    public final TextView authLoginWith;
    @NonNull
    public final CoordinatorLayout authSnack;
    @NonNull
    public final ImageView back;
    @NonNull
    public final View bottomDivider;
    @NonNull
    public final View bottomSmsDivider;
    @NonNull
    public final TextView btnLogin;
    /**
     * ivMailbox is a TextView. The subclass sets its enabled state and text from the view model.
     */
    @NonNull
    public final TextView ivMailbox;
    @NonNull
    public final ConstraintLayout loginRootLayout;
    @NonNull
    public final EditText etPhone;
    @NonNull
    public final EditText etSms;
    @NonNull
    public final ImageView imCountryimage;
    @NonNull
    public final ImageView imgFacebook;
    @NonNull
    public final ImageView imgGoogle;
    @NonNull
    public final TextView tvRegioncode;
    @NonNull
    public final TextView tvTip;
    /**
     * Bindable, so a change to this field can be reported under variable id 5. It stays null until
     * setViewModel runs.
     */
    @Bindable
    protected LoginViewModel mViewModel;

    /**
     * localFieldCount is the number of observable slots the base binding tracks. The subclass
     * passes 2. Parameters are in a different order from the field declarations, so callers must
     * match this list, not the field order.
     */
    protected AuthuiPhoneLoginBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView arrow, Guideline authGuideline, TextView authLoginWith, CoordinatorLayout authSnack, ImageView back, View bottomDivider, View bottomSmsDivider, TextView btnLogin, TextView ivMailbox, ConstraintLayout loginRootLayout, EditText etPhone, EditText etSms, ImageView imCountryimage, ImageView imgFacebook, ImageView imgGoogle, TextView tvRegioncode, TextView tvTip) {
        super(bindingComponent, root, localFieldCount);
        this.arrow = arrow;
        this.authGuideline = authGuideline;
        this.authLoginWith = authLoginWith;
        this.authSnack = authSnack;
        this.back = back;
        this.bottomDivider = bottomDivider;
        this.bottomSmsDivider = bottomSmsDivider;
        this.btnLogin = btnLogin;
        this.ivMailbox = ivMailbox;
        this.loginRootLayout = loginRootLayout;
        this.etPhone = etPhone;
        this.etSms = etSms;
        this.imCountryimage = imCountryimage;
        this.imgFacebook = imgFacebook;
        this.imgGoogle = imgGoogle;
        this.tvRegioncode = tvRegioncode;
        this.tvTip = tvTip;
    }

    public abstract void setViewModel(@Nullable LoginViewModel viewModel);

    /**
     * May return null before any view model is set or after a null one is set.
     */
    @Nullable
    public LoginViewModel getViewModel() {
        return mViewModel;
    }
}
