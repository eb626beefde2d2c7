/*
 * Connects the auth module's two data-binding layouts to their generated binding classes.
 * getDataBinder turns a layout resource id into case 1 or 2 through layoutIds. It then checks the
 * root view's tag and builds AuthuiPhoneLoginBindingImpl or AuthuiThirdpartyFragBindingImpl.
 * getLayoutId goes the other way, from tag to layout, and convertBrIdToString names the variable
 * ids 0 and 5. collectDependencies hands back the mappers of the other modules this one relies on.
 */
package tv.lorvenor.auth;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.lorvenor.auth.databinding.AuthuiPhoneLoginBindingImpl;
import tv.lorvenor.auth.databinding.AuthuiThirdpartyFragBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray layoutIds = new SparseIntArray(2);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an unknown key, so a layout from another module falls
        // through to null. For example, R.layout.authui_thirdparty_frag gives 2, and then the tag
        // must equal "layout/authui_thirdparty_frag_0".
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                // A known layout whose root has no tag is a hard error rather than a null result.
                throw new RuntimeException("view must have a tag");
            } else {
                switch(localizedLayoutId) {
                case 1:
                    if("layout/authui_phone_login_0".equals(tag)) {
                        return new AuthuiPhoneLoginBindingImpl(component, view);
                    }

                    // A tag that names a different layout or version throws and reports the tag it
                    // received.
                    throw new IllegalArgumentException("The tag for authui_phone_login is invalid. Received: " + tag);
                case 2:
                    if("layout/authui_thirdparty_frag_0".equals(tag)) {
                        return new AuthuiThirdpartyFragBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException("The tag for authui_thirdparty_frag is invalid. Received: " + tag);
                default:
                    break;
                }
            }
        }

        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Neither layout is bound from several root views, so this returns null. It throws only
        // when the layout is known and the first view has no tag. A null or empty array gives
        // null.
        if(views != null && views.length != 0) {
            if(layoutIds.get(layoutId) > 0 && views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Ids other than 0 and 5 give null.
        return IdNameMap.idToName.get(localId);
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // An unknown tag gives 0, the same as a null tag, so callers cannot tell the two apart.
        Integer tmpVal = TagLayoutMap.tagToLayoutId.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> dependencies = new ArrayList<>(3);
        dependencies.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        dependencies.add(new tv.athena.widget.DataBinderMapperImpl());
        dependencies.add(new tv.lorvenor.widget.DataBinderMapperImpl());
        return dependencies;
    }

    /**
     * Held in a nested class, so the map is filled only when getLayoutId first touches it.
     */
    private static class TagLayoutMap {
        static final HashMap<String, Integer> tagToLayoutId = new HashMap<>(2);

        static {
            tagToLayoutId.put("layout/authui_phone_login_0", R.layout.authui_phone_login);
            tagToLayoutId.put("layout/authui_thirdparty_frag_0", R.layout.authui_thirdparty_frag);
        }
    }

    private static class IdNameMap {
        static final SparseArray<String> idToName = new SparseArray<>(3);

        static {
            idToName.put(0, "_all");
            idToName.put(5, "viewModel");
        }
    }
    
    static {
        // These values are the case labels used in getDataBinder.
        layoutIds.put(R.layout.authui_phone_login, 1);
        layoutIds.put(R.layout.authui_thirdparty_frag, 2);
    }
}
