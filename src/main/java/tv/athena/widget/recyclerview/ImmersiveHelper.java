package tv.athena.widget.recyclerview;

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
        return new ImmersiveHelper$1(typeProvider, defaultType, layoutProvider, defaultLayout);
    }
}
