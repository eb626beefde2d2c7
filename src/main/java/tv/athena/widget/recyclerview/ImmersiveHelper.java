package tv.athena.widget.recyclerview;

import android.databinding.ViewDataBinding;
import android.view.View;

import org.jetbrains.annotations.NotNull;

import tv.athena.widget.recyclerview.adapter.BindingAdapter;

/**
 * Builds a data-binding list adapter from an item type (layout) and the binding variable that
 * takes the item, each given by a provider or fixed.
 */
public final class ImmersiveHelper {
    public interface TypeProvider {
        int getType(Object item, int index);
    }

    public interface LayoutProvider {
        int getVariableId(Object item, int index);
    }

    private ImmersiveHelper() {
    }

    public static BindingAdapter adapter(TypeProvider typeProvider, int defaultType, LayoutProvider layoutProvider, int defaultLayout) {
        return new ProviderBindingAdapter(typeProvider, defaultType, layoutProvider, defaultLayout);
    }

    /**
     * Item adapter built from two optional providers. When a provider is null, the fixed value
     * captured with it is used instead.
     */
    private static final class ProviderBindingAdapter extends BindingAdapter {
        final ImmersiveHelper.TypeProvider typeProvider;
        final int defaultType;
        final ImmersiveHelper.LayoutProvider layoutProvider;
        final int defaultLayout;

        ProviderBindingAdapter(ImmersiveHelper.TypeProvider typeProvider, int defaultType, ImmersiveHelper.LayoutProvider layoutProvider, int defaultLayout) {
            this.typeProvider = typeProvider;
            this.defaultType = defaultType;
            this.layoutProvider = layoutProvider;
            this.defaultLayout = defaultLayout;
        }

        @Override
        public int getItemType(Object item, int index) {
            // With no type provider, every item reports defaultType, whatever its index.
            return this.typeProvider != null ? this.typeProvider.getType(item, index) : this.defaultType;
        }

        @Override
        public void onItemBoundAt(@NotNull View view, @NotNull ViewDataBinding binding, Object item, int index) {
            // The provider chooses which binding variable receives the item. Without one,
            // defaultLayout is passed as the variable id.
            if (this.layoutProvider != null) {
                binding.setVariable(this.layoutProvider.getVariableId(item, index), item);
            } else {
                binding.setVariable(this.defaultLayout, item);
            }

            binding.executePendingBindings();
        }
    }
}
