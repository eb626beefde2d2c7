/*
 * Maps layout ids, layout tags and binding variable ids for the data binding library, and returns
 * three further mappers for other modules. Its own tables are empty apart from variable id 0,
 * named "_all". Both getDataBinder overloads therefore return null for every layout, and
 * getLayoutId returns 0 for every tag.
 */
package tv.lorvenor.share;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final SparseIntArray tagRequiredIds;

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {

        // SparseIntArray.get yields 0 for a missing key. Because tagRequiredIds is empty, every
        // layout takes the else branch and returns null.
        if ((tagRequiredIds.get(layoutId)) > 0) {
            if (view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        } else {
            return null;
        }

        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns before views[0] is read.
        if (views == null || views.length == 0) {
            return null;
        }

        if ((tagRequiredIds.get(layoutId)) > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        } else {
            return null;
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and an unknown name both map to 0.
        Integer id = tag == null ? null : LayoutIds.idByName.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get yields null for any id other than 0.
        return VariableNames.nameById.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new tv.athena.widget.DataBinderMapperImpl());
        result.add(new tv.lorvenor.widget.DataBinderMapperImpl());
        return result;
    }

    static {
        tagRequiredIds = new SparseIntArray(0);
    }

    private static class LayoutIds {

        static final HashMap<String, Integer> idByName;

        static {
            idByName = new HashMap<String, Integer>(0);
        }
    }

    private static class VariableNames {

        static final SparseArray<String> nameById;

        static {
            android.util.SparseArray<String> tempNames = new android.util.SparseArray<String>(2);
            nameById = tempNames;
            nameById.put(0, "_all");
        }
    }
}
