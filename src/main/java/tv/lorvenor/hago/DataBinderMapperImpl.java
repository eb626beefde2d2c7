/*
 * Answers data-binding lookups for a package that holds no bindable layouts. Its layout tables are
 * empty, so both getDataBinder overloads return null and getLayoutId returns 0 for every tag. Only
 * the binding id name table and the list of three dependency mappers hold data.
 */
package tv.lorvenor.hago;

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

    /**
     * Empty, so get returns 0 for every layoutId, and the > 0 tests in both getDataBinder
     * overloads never pass.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (tv.lorvenor.hago.DataBinderMapperImpl.layoutIds.get(layoutId) > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                switch(layoutId) {
                }
            }
        }
        return null;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] could be read.
        if(views == null || views.length == 0) {
            return null;
        }
        if (tv.lorvenor.hago.DataBinderMapperImpl.layoutIds.get(layoutId) > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                switch(layoutId) {
                }
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // layoutTags is empty, so id is null for every tag, and the result is then 0. This holds
        // for a null tag too, since HashMap accepts a null key.
        Integer id = LayoutTagHolder.layoutTags.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 has a name, "_all"; any other id gives null.
        return IdNameHolder.idNames.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Each call returns a new list of three new mapper instances, always in this order.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new tv.athena.widget.DataBinderMapperImpl());
        result.add(new tv.lorvenor.widget.DataBinderMapperImpl());
        return result;
    }

    /**
     * The holder classes build their tables on first access, by Java's class initialization rules.
     */
    private static class LayoutTagHolder {
        static final HashMap<String, Integer> layoutTags;

        static {
            layoutTags = new HashMap<String, Integer>(0);
        }
    }

    private static class IdNameHolder {
        static final SparseArray<String> idNames;
        static {
            idNames = new SparseArray<String>(2);
            idNames.put(0, "_all");
        }
    }
}
