/*
 * Maps layout ids and root-view tags to data-binding classes for this module, where only the
 * splash layout is known. getDataBinder turns a layout id into a local id through layoutIds,
 * checks the root view's tag and builds ActivityLorvenorSplashBindingImpl; layouts it does not
 * know yield null. collectDependencies lists the other modules' mappers, and the two lookup
 * classes translate BR ids to names and tags back to layout ids.
 */
package com.tv.lorvenor;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.tv.lorvenor.databinding.splash.ActivityLorvenorSplashBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, and the callers
   * below treat 0 as a layout that is not in this module.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.activity_lorvenor_splash, 1);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must match exactly: a root tagged layout/activity_lorvenor_splash_1, for
          // example, is rejected with IllegalArgumentException rather than passed on.
          if("layout/activity_lorvenor_splash_0".equals(tag)) {
            return new ActivityLorvenorSplashBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_lorvenor_splash is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    // Even with a known layout and a tag present, no branch builds a binding, so this overload
    // returns null unless the tag is missing.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A capacity of 10 is only an initial size; seven mappers are added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(10);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new tv.athena.widget.DataBinderMapperImpl());
    result.add(new tv.lorvenor.auth.DataBinderMapperImpl());
    result.add(new tv.lorvenor.basesdk.DataBinderMapperImpl());
    result.add(new tv.lorvenor.hago.DataBinderMapperImpl());
    // homeui, main and share: android.databinding.DataBinderMapperImpl adds them by package name once they are built.
    result.add(new tv.lorvenor.webview.DataBinderMapperImpl());
    result.add(new tv.lorvenor.widget.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for an id with no entry, such as 21.
    return BrLookup.idToName.get(localId);
  }

  @Override
  public int getLayoutId(String tag) {
    // Null or unknown tags give 0 instead of throwing: layout/activity_lorvenor_splash_0 gives
    // R.layout.activity_lorvenor_splash, and anything else gives 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.layoutNameToId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class BrLookup {
    /**
     * These are BR ids. Id 5, viewModel, is the id that ActivityLorvenorSplashBindingImpl.setVariable
     * accepts.
     */
    static final SparseArray<String> idToName = new SparseArray<String>(22);
    static {
      idToName.put(0, "_all");
      idToName.put(1, "firstRanking");
      idToName.put(2, "thirdRanking");
      idToName.put(3, "level");
      idToName.put(4, "record");
      idToName.put(5, "viewModel");
      idToName.put(6, "model");
      idToName.put(7, "ranking");
      idToName.put(8, "songSelectionViewModel");
      idToName.put(9, "secondRanking");
      idToName.put(10, "player");
      idToName.put(11, "showDownloadStatus");
      idToName.put(12, "item");
      idToName.put(13, "playBg");
      idToName.put(14, "listener");
      idToName.put(15, "lorvenorHomeViewModel");
      idToName.put(16, "songType");
      idToName.put(17, "downloadStatus");
      idToName.put(18, "downloadTag");
      idToName.put(19, "key");
      idToName.put(20, "order");
    }
  }

  private static class LayoutIdLookup {
    static final HashMap<String, Integer> layoutNameToId = new HashMap<String, Integer>(1);
    static {
      layoutNameToId.put("layout/activity_lorvenor_splash_0", R.layout.activity_lorvenor_splash);
    }
  }
}
