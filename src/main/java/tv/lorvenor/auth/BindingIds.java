/*
 * Holds the binding variable ids: 0 for all properties and 5 for viewModel.
 */
package tv.lorvenor.auth;

public class BindingIds {
    public static final int all;
    public static final int viewModel;

    static {
        all = 0;
        viewModel = 5;
    }
}
