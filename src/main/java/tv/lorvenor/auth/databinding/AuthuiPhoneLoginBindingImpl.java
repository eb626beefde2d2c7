/*
 * Binds the phone login layout to a LoginViewModel, and only ivMailbox is driven by it.
 * mDirtyFlags uses four bits: 1 for resendEnabled, 2 for codeButtonText, 4 for a new view model
 * and 8 for a full invalidate. Setters and observable callbacks set bits under the lock.
 * executeBindings takes and clears them, reads the observables again, registers for their changes
 * and updates ivMailbox.
 */
package tv.lorvenor.auth.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.auth.BindingIds;
import tv.lorvenor.auth.R;
import tv.lorvenor.auth.viewmodels.LoginViewModel;

public class AuthuiPhoneLoginBindingImpl extends AuthuiPhoneLoginBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();
    private long mDirtyFlags;

    static {
        // Maps view ids to slots in the bindings array. Slots 0 and 1 are not in this table: the
        // constructor reads them as the root ConstraintLayout and ivMailbox, then clears both
        // views' tags.
        viewIds.put(R.id.back, 2);
        viewIds.put(R.id.auth_snack, 3);
        viewIds.put(R.id.et_phone, 4);
        viewIds.put(R.id.arrow, 5);
        viewIds.put(R.id.tv_regioncode, 6);
        viewIds.put(R.id.im_countryimage, 7);
        viewIds.put(R.id.bottom_divider, 8);
        viewIds.put(R.id.et_sms, 9);
        viewIds.put(R.id.bottom_sms_divider, 10);
        viewIds.put(R.id.btn_login, 11);
        viewIds.put(R.id.tv_tip, 12);
        viewIds.put(R.id.auth_login_with, 13);
        viewIds.put(R.id.auth_guideline, 14);
        viewIds.put(R.id.img_facebook, 15);
        viewIds.put(R.id.img_google, 16);
    }

    public AuthuiPhoneLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the slot count, 0 to 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, includes, viewIds));
    }

    private AuthuiPhoneLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order, not the slot order. For example
        // bindings[5], the arrow id, becomes arrow, and bindings[1] becomes ivMailbox. The 2 is
        // for the two observables registered in executeBindings.
        super(bindingComponent, root, 2, (ImageView)bindings[5], (Guideline)bindings[14], (TextView)bindings[13], (CoordinatorLayout)bindings[3], (ImageView)bindings[2], (View)bindings[8], (View)bindings[10], (TextView)bindings[11], (TextView)bindings[1], (ConstraintLayout)bindings[0], (EditText)bindings[4], (EditText)bindings[9], (ImageView)bindings[7], (ImageView)bindings[15], (ImageView)bindings[16], (TextView)bindings[6], (TextView)bindings[12]);
        // Every bit is set so nothing counts as clean before invalidateAll() runs.
        this.mDirtyFlags = -1L;
        this.ivMailbox.setTag(null);
        this.loginRootLayout.setTag(null);
        this.setRootTag(root);
        // Replaces the -1 with 8, so the first pass runs as a full rebind.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 8 is in both masks used in executeBindings, 13 (8+4+1) and 14 (8+4+2), so a full
            // invalidate refreshes both the enabled state and the text.
            this.mDirtyFlags = 8L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings clears the flags.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean viewModel = true;
        // Only id 5 is accepted. Other ids leave the binding unchanged and return false so the
        // caller can try elsewhere.
        if(BindingIds.viewModel == variableId) {
            this.setViewModel((LoginViewModel)value);
        } else {
            viewModel = false;
        }

        return viewModel;
    }

    @Override
    public void setViewModel(@Nullable LoginViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 4 is also in both masks, so a new model reads both observables again and moves
            // both registrations to the new objects.
            this.mDirtyFlags |= 4L;
        }
        this.notifyPropertyChanged(BindingIds.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is resendEnabled and slot 1 is codeButtonText, matching the updateRegistration
        // calls in executeBindings().
        switch (localFieldId) {
            case 0:
                return this.onEnabledChanged((ObservableBoolean)object, fieldId);
            case 1:
                return this.onTextChanged((ObservableField)object, fieldId);
            default:
                return false;
        }
    }

    private boolean onEnabledChanged(ObservableBoolean enabled, int fieldId) {
        // Only fieldId 0 marks the binding dirty. A set() on ObservableBoolean or ObservableField
        // reports its change under that id.
        if(fieldId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }

            return true;
        } else {
            return false;
        }
    }

    private boolean onTextChanged(ObservableField<String> text, int fieldId) {
        if(fieldId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Clearing under the lock means a change that arrives during this pass sets new bits
            // for the next pass instead of being lost.
            this.mDirtyFlags = 0L;
        }

        LoginViewModel viewModel = this.mViewModel;
        boolean enabled = false;
        ObservableBoolean resendEnabled = null;
        String codeText = null;
        ObservableField<String> codeButtonText = null;
        // 15 covers all four bits.
        if((15L & dirtyFlags) != 0L) {
            // Mask 13 skips bit 2, so a text-only change (flags 2) leaves the enabled state alone.
            // A resendEnabled change (flags 1) passes this check but not the mask-14 check below.
            if((dirtyFlags & 13L) != 0L) {
                if(viewModel != null) {
                    resendEnabled = viewModel.getResendEnabled();
                }

                // With a null view model this registers null, which drops any earlier observable
                // in slot 0, and enabled stays false.
                this.updateRegistration(0, resendEnabled);
                if(resendEnabled != null) {
                    enabled = resendEnabled.get();
                }
            }

            if((dirtyFlags & 14L) != 0L) {
                if(viewModel != null) {
                    codeButtonText = viewModel.getCodeButtonText();
                }

                // Slot 1 gets the same treatment. With no model or no field, codeText stays null
                // and the text is set to null.
                this.updateRegistration(1, codeButtonText);
                if(codeButtonText != null) {
                    codeText = codeButtonText.get();
                }
            }
        }

        if((dirtyFlags & 13L) != 0L) {
            // A null view model leaves ivMailbox disabled.
            this.ivMailbox.setEnabled(enabled);
        }

        if((dirtyFlags & 14L) != 0L) {
            TextViewBindingAdapter.setText(this.ivMailbox, codeText);
        }

    }
}
