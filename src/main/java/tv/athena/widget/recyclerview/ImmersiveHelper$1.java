package tv.athena.widget.recyclerview;

import android.databinding.ViewDataBinding;
import android.view.View;

import org.jetbrains.annotations.NotNull;

import tv.athena.widget.recyclerview.adapter.BindingAdapter;

/**
 * Item adapter built from two optional providers. When a provider is null, the fixed value
 * captured with it is used instead.
 */
final class ImmersiveHelper$1 extends BindingAdapter {
    final /* synthetic */ ImmersiveHelper.TypeProvider val$typeProvider;
    final /* synthetic */ int val$defaultType;
    final /* synthetic */ ImmersiveHelper.LayoutProvider val$layoutProvider;
    final /* synthetic */ int val$defaultLayout;

    ImmersiveHelper$1(ImmersiveHelper.TypeProvider typeProvider, int defaultType, ImmersiveHelper.LayoutProvider layoutProvider, int defaultLayout) {
        this.val$typeProvider = typeProvider;
        this.val$defaultType = defaultType;
        this.val$layoutProvider = layoutProvider;
        this.val$defaultLayout = defaultLayout;
    }

    @Override
    public int getItemType(Object item, int index) {
        // With no type provider, every item reports val$defaultType, whatever its index.
        return this.val$typeProvider != null ? this.val$typeProvider.getType(item, index) : this.val$defaultType;
    }

    @Override
    public void onItemBoundAt(@NotNull View view, @NotNull ViewDataBinding binding, Object item, int index) {
        // The provider chooses which binding variable receives the item. Without one,
        // val$defaultLayout is passed as the variable id.
        if (this.val$layoutProvider != null) {
            binding.setVariable(this.val$layoutProvider.getVariableId(item, index), item);
        } else {
            binding.setVariable(this.val$defaultLayout, item);
        }

        binding.executePendingBindings();
    }
}
