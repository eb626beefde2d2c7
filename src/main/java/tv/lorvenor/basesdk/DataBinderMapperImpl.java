/*
 * Data-binding mapper for a module with no bound layouts of its own. Its layout and tag tables are
 * empty, so both getDataBinder overloads return null and getLayoutId returns 0. The binding
 * framework must therefore rely on the three mappers returned by collectDependencies. Only binding
 * id 0 has a name, "_all".
 */
package tv.lorvenor.basesdk;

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
  private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key. With the table empty, the tag check never
    // fires.
    int localizedLayoutId = (tagRequiredIds.get(layoutId));
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    // Returns early on a null or empty array, before view[0] is read.
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = (tagRequiredIds.get(layoutId));
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Any id other than 0 is not in the table and gives null.
    return IdToNameHolder.ID_TO_NAME.get(localId);
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = NameToIdHolder.NAME_TO_ID.get(tag);
    // An unknown tag gives 0, meaning no layout.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new tv.athena.widget.DataBinderMapperImpl());
    result.add(new tv.lorvenor.widget.DataBinderMapperImpl());
    return result;
  }
  /**
   * Each holder class is initialised on first use, so its table is built only when it is first
   * looked up.
   */
  private static class IdToNameHolder {
    static final SparseArray<String> ID_TO_NAME = new SparseArray<String>(2);
    static {
      ID_TO_NAME.put(0, "_all");
    }
  }
  private static class NameToIdHolder {
    static final HashMap<String, Integer> NAME_TO_ID = new HashMap<String, Integer>(0);
  }
}
