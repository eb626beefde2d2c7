/*
 * Connects the authui_thirdparty_frag views to the fields of AuthuiThirdpartyFragBinding.
 * mapBindings fills a 15-slot array using the id table, and the private constructor casts each
 * slot into the superclass constructor. The dirty flags only track whether a binding pass is still
 * pending.
 */
package tv.lorvenor.auth.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;

import tv.athena.widget.DrawableCenterTextView;
import tv.lorvenor.auth.BindingIds;
import tv.lorvenor.auth.R;
import tv.lorvenor.auth.viewmodels.LoginViewModel;

/**
 * Has no bound expressions. executeBindings() only clears the flags, and onFieldChange always returns false.
 */
public class AuthuiThirdpartyFragBindingImpl extends AuthuiThirdpartyFragBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();
    private long mDirtyFlags;

    static {
        // Slot 0, the root ConstraintLayout, has no entry here. The ids fill slots 1 to 14.
        viewIds.put(R.id.topBar, 1);
        viewIds.put(R.id.back, 2);
        viewIds.put(R.id.loginSkip, 3);
        viewIds.put(R.id.auth_logo_text, 4);
        viewIds.put(R.id.auth_snack, 5);
        viewIds.put(R.id.svga_top, 6);
        viewIds.put(R.id.svga_bottom, 7);
        viewIds.put(R.id.auth_logo, 8);
        viewIds.put(R.id.auth_login_with, 9);
        viewIds.put(R.id.tv_facebook, 10);
        viewIds.put(R.id.auth_guideline, 11);
        viewIds.put(R.id.img_google, 12);
        viewIds.put(R.id.img_phone, 13);
        viewIds.put(R.id.tv_privacy_policy, 14);
    }

    public AuthuiThirdpartyFragBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the slot count, 0 to 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, includes, viewIds));
    }

    private AuthuiThirdpartyFragBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast follows the superclass parameter order. For example bindings[11], the
        // auth_guideline id, becomes guideline, and bindings[8], auth_logo, becomes logoAnimation.
        super(bindingComponent, root, 0, (Guideline)bindings[11], (TextView)bindings[9], (SVGAImageView)bindings[8], (TextView)bindings[4], (CoordinatorLayout)bindings[5], (ImageView)bindings[2], (ConstraintLayout)bindings[0], (ImageView)bindings[12], (ImageView)bindings[13], (TextView)bindings[3], (Guideline)bindings[7], (Guideline)bindings[6], (View)bindings[1], (DrawableCenterTextView)bindings[10], (TextView)bindings[14]);
        // invalidateAll then replaces the -1 with 2.
        this.mDirtyFlags = -1L;
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 marks a full rebind, but executeBindings() reads no bits.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings pass.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean viewModel = true;
        // Only id 5 is accepted. Any other id returns false and leaves the binding unchanged.
        if(BindingIds.viewModel == variableId) {
            this.setViewModel((LoginViewModel)value);
        } else {
            viewModel = false;
        }

        return viewModel;
    }

    public void setViewModel(@Nullable LoginViewModel viewModel) {
        // Only stores the model. Unlike the phone login binding, this sets no flag, sends no
        // notification and asks for no rebind.
        this.viewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            // Taking and clearing the flags is the whole pass, so hasPendingBindings is false
            // afterwards.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
