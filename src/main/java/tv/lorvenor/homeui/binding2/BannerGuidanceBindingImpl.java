/*
 * Binds a layout whose root is a ConstraintLayout holding a ratio frame, two cover views and two
 * image views. The constructor maps the layout's views into an array indexed by the slots in
 * sViewsWithIds, hands slots 1 to 5 to the HomeBannerBinding superclass, keeps slot 0 as the root
 * and then schedules a first binding pass. The view model is only stored, and executeBindings
 * clears the dirty flags without writing to any view, so no view here follows the model.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.widget.RatioFrameLayout;

public class BannerGuidanceBindingImpl extends HomeBannerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 0 is always the root, so the ids take slots 1 to 5; the array size passed to
        // mapBindings must be the highest slot plus one.
        sViewsWithIds.put(R.id.bannerPlaceHolder, 1);
        sViewsWithIds.put(R.id.guidance_banner_upper_cover, 2);
        sViewsWithIds.put(R.id.guidance_banner_lower_cover, 3);
        sViewsWithIds.put(R.id.guidance_banner_hot_hand, 4);
        sViewsWithIds.put(R.id.guidance_banner_green_arrow, 5);
    }

    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Starting at -1 sets every bit, so hasPendingBindings reports true even before invalidateAll
     * runs.
     */
    private long mDirtyFlags = -1;

    public BannerGuidanceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 6 covers the root in slot 0 plus the five slots with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private BannerGuidanceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the superclass parameter order, which is not slot order: the arrow
        // comes from slot 5, the hand from 4, the lower cover from 3 and the upper cover from 2.
        super(bindingComponent, root, 0
                , (RatioFrameLayout) bindings[1], (ImageView) bindings[5], (ImageView) bindings[4]
                , (View) bindings[3], (View) bindings[2]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The root tag is cleared first, then setRootTag links this binding to the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The value 2 is the single invalidate-all bit; any nonzero value makes
            // hasPendingBindings return true until executeBindings runs.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel viewModel) {
        // No dirty bit is set and no rebind is requested, so a new model does not schedule a
        // binding pass.
        this.viewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;

        synchronized (this) {
            // The flags are read and reset together under the lock, so an invalidation racing with
            // this pass is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so nothing is observed and no field change can trigger a
        // rebind.
        return false;
    }
}
