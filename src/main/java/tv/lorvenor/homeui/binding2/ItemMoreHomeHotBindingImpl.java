/*
 * Binds a list item whose only dynamic behavior is a click: the first full rebind attaches a click
 * listener to the root layout, and a click calls the view model's onKtvMoreClick with the clicked
 * view and the value 1. Setting the view model marks bit 1 of dirtyFlags and requests a rebind,
 * but no view depends on it, so the model is only read at click time.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.listener.ItemClickListener;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.widget.imageview.XuanCornerImageView;

public class ItemMoreHomeHotBindingImpl extends ItemMoreHomeHotBinding implements ItemClickListener.OnPositionClickListener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    @NonNull
    private final ConstraintLayout rootLayout;
    @Nullable
    private final android.view.View.OnClickListener clickCallback;
    // bit 1: viewModel, bit 2: full rebind
    private long dirtyFlags;

    static {
        // Puts the corner image and icon, found by id, into slots 1 and 2 of the three-slot array;
        // slot 0 is the root layout.
        viewsWithIds.put(R.id.item_corner_image_view, 1);
        viewsWithIds.put(R.id.icon, 2);
    }

    public ItemMoreHomeHotBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private ItemMoreHomeHotBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView)bindings[2], (XuanCornerImageView)bindings[1]);
        this.dirtyFlags = -1L;
        this.rootLayout = (ConstraintLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Clicks on the root pass through this listener, built with this binding and the id 1,
        // into onPositionClick.
        this.clickCallback = new ItemClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 2 is the full-rebind flag and the only bit executeBindings acts on.
            this.dirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable id is rejected with false and nothing is stored.
        if (BR.viewModel == variableId) {
            this.setViewModel((LorvenorHomeViewModel)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable LorvenorHomeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so this never forces a rebind.
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking and clearing the flags under one lock keeps a concurrent setter from losing
            // its bit.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        LorvenorHomeViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 2L) != 0L) {
            this.rootLayout.setOnClickListener(this.clickCallback);
        }

    }
    /**
     * The position is ignored, and without a view model the click does nothing.
     */
    public final void onPositionClick(int position, View view) {
        LorvenorHomeViewModel viewModel = this.viewModel;
        boolean hasViewModel = viewModel != null;

        if (hasViewModel) {
            viewModel.onKtvMoreClick(view, 1);
        }

    }
}
