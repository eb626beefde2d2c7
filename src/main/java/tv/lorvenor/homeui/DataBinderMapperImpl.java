/*
 * Turns views inflated from this package's 33 data-binding layouts into their binding objects, and
 * maps tags and ids back to layouts and names. getDataBinder translates an R.layout resource id
 * into a local id from 1 to 33 through layoutIds. It then checks the root view's tag against the
 * one string that layout expects and constructs the matching binding class. getLayoutId goes from
 * such a tag string back to the resource id, and convertBrIdToString gives the name of a numeric
 * binding id. The tables are static, filled once and only read afterward; collectDependencies
 * returns three further mappers from other packages.
 */
package tv.lorvenor.homeui;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.lorvenor.homeui.binding2.AccompanimentItemBinding;
import tv.lorvenor.homeui.binding2.ArrowTextBinding;
import tv.lorvenor.homeui.binding2.BannerGuidanceBindingImpl;
import tv.lorvenor.homeui.binding2.EmptyStateBinding;
import tv.lorvenor.homeui.binding2.ErrorTipBinding;
import tv.lorvenor.homeui.binding2.FragmentHomeHotBindingImpl;
import tv.lorvenor.homeui.binding2.FragmentHomeMelodyBindingImpl;
import tv.lorvenor.homeui.binding2.FragmentHomeRecentBindingImpl;
import tv.lorvenor.homeui.binding2.GuidanceBannerBinding;
import tv.lorvenor.homeui.binding2.GuidanceBinding;
import tv.lorvenor.homeui.binding2.GuidanceBindingImpl;
import tv.lorvenor.homeui.binding2.GuidanceProfileBinding;
import tv.lorvenor.homeui.binding2.HomeDrawerBindingImpl;
import tv.lorvenor.homeui.binding2.HomeFragmentBinding;
import tv.lorvenor.homeui.binding2.HomeHeaderBindingImpl;
import tv.lorvenor.homeui.binding2.HomeMineBinding;
import tv.lorvenor.homeui.binding2.HomeSearchBarBindingImpl;
import tv.lorvenor.homeui.binding2.ItemHomeHotBindingImpl;
import tv.lorvenor.homeui.binding2.ItemMelodyTypeBindingImpl;
import tv.lorvenor.homeui.binding2.ItemMoreHomeHotBindingImpl;
import tv.lorvenor.homeui.binding2.KaraokeListHomeHotBindingImpl;
import tv.lorvenor.homeui.binding2.LayoutSongItemHomeRecentBindingImpl;
import tv.lorvenor.homeui.binding2.LenovoWordBinding;
import tv.lorvenor.homeui.binding2.MelodyHomeBindingImpl;
import tv.lorvenor.homeui.binding2.MelodyItemHomeHotBindingImpl;
import tv.lorvenor.homeui.binding2.MelodyItemMoreHomeHotBindingImpl;
import tv.lorvenor.homeui.binding2.MelodyRaceHomeHotBindingImpl;
import tv.lorvenor.homeui.binding2.ProgressTipBinding;
import tv.lorvenor.homeui.binding2.RecentHeaderBindingImpl;
import tv.lorvenor.homeui.binding2.SearchActivityBindingImpl;
import tv.lorvenor.homeui.binding2.SearchWordBinding;
import tv.lorvenor.homeui.binding2.SingerBinding;
import tv.lorvenor.homeui.binding2.SongItemBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local layout ids run from 1 to 33 with no gaps or repeats. 0 stays unused because
   * layoutIds.get returns 0 for a resource id it does not hold, and getDataBinder reads 0 as "not
   * a layout of this mapper". Adding a layout takes four matching changes: a new constant here, a
   * layoutIds entry, a switch case and a layoutTags entry with the same tag string.
   */
  private static final int LAYOUT_ACTIVITYSINGOHOME = 1;

  /**
   * LAYOUT_ACTIVITYSINGOHOME, this constant and LAYOUT_NAVHEADERSINGOHOME read SINGO where their
   * layout names read lorvenor. Tags and error messages use only the layout names, so the spelling
   * of these constants has no effect at run time.
   */
  private static final int LAYOUT_APPBARSINGOHOME = 2;

  private static final int LAYOUT_FRAGMENTHOMEHOT = 3;

  private static final int LAYOUT_FRAGMENTHOMEMELODY = 4;

  private static final int LAYOUT_FRAGMENTHOMEMELODYHEADER = 5;

  private static final int LAYOUT_FRAGMENTHOMEMELODYITEM = 6;

  private static final int LAYOUT_FRAGMENTHOMERECENT = 7;

  private static final int LAYOUT_FRAGMENTSEARCH = 8;

  private static final int LAYOUT_HOMEEDITAPPBAR = 9;

  private static final int LAYOUT_HOMESEARCHBAR = 10;

  private static final int LAYOUT_HOTGUIDANCE = 11;

  private static final int LAYOUT_HOTGUIDANCEBANNER = 12;

  private static final int LAYOUT_LAYOUTHOMERECENTHEADER = 13;

  private static final int LAYOUT_LAYOUTKARAOKEITEMHOMEHOT = 14;

  private static final int LAYOUT_LAYOUTKARAOKEITEMMOREHOMEHOT = 15;

  private static final int LAYOUT_LAYOUTKARAOKELISTHOMEHOT = 16;

  private static final int LAYOUT_LAYOUTMELODYITEMHOMEHOT = 17;

  private static final int LAYOUT_LAYOUTMELODYITEMMOREHOMEHOT = 18;

  private static final int LAYOUT_LAYOUTMELODYRACEHOMEHOT = 19;

  private static final int LAYOUT_LAYOUTSONGITEMHOMEHOT = 20;

  private static final int LAYOUT_LAYOUTSONGITEMHOMERECENT = 21;

  private static final int LAYOUT_NAVHEADERSINGOHOME = 22;

  private static final int LAYOUT_NETWORKERRORITEM = 23;

  private static final int LAYOUT_PROFILEGUIDANCE = 24;

  private static final int LAYOUT_RECENTGUIDANCE = 25;

  private static final int LAYOUT_RECENTGUIDANCEBANNER = 26;

  private static final int LAYOUT_RECENTGUIDANCEHINT = 27;

  private static final int LAYOUT_SEARCHCOMPLETEITEM = 28;

  private static final int LAYOUT_SEARCHEMPTYITEM = 29;

  private static final int LAYOUT_SEARCHLOADINGITEM = 30;

  private static final int LAYOUT_SEARCHRECENTWORDITEM = 31;

  private static final int LAYOUT_SIMPLESINGERITEM = 32;

  /**
   * 33 is both the highest local id and the number of layouts, and the capacities of layoutIds and
   * layoutTags match it.
   */
  private static final int LAYOUT_SIMPLESONGITEM = 33;

    /**
     * Maps an R.layout resource id to its local id. The static block right below fills it when the
     * class initializes, before any method here can run. It receives 33 entries against a capacity
     * of 33, so it does not grow while filling.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(33);
    static {
      // Each put pairs a layout resource with the constant of the matching name. The switch in
      // getDataBinder reads the constant, and a case label must be a compile-time constant, which
      // the local ids are.
      layoutIds.put(R.layout.activity_lorvenor_home, LAYOUT_ACTIVITYSINGOHOME);
      layoutIds.put(R.layout.app_bar_lorvenor_home, LAYOUT_APPBARSINGOHOME);
      layoutIds.put(R.layout.fragment_home_hot, LAYOUT_FRAGMENTHOMEHOT);
      layoutIds.put(R.layout.fragment_home_melody, LAYOUT_FRAGMENTHOMEMELODY);
      layoutIds.put(R.layout.fragment_home_melody_header, LAYOUT_FRAGMENTHOMEMELODYHEADER);
      layoutIds.put(R.layout.fragment_home_melody_item, LAYOUT_FRAGMENTHOMEMELODYITEM);
      layoutIds.put(R.layout.fragment_home_recent, LAYOUT_FRAGMENTHOMERECENT);
      layoutIds.put(R.layout.fragment_search, LAYOUT_FRAGMENTSEARCH);
      layoutIds.put(R.layout.home_edit_appbar, LAYOUT_HOMEEDITAPPBAR);
      layoutIds.put(R.layout.home_search_bar, LAYOUT_HOMESEARCHBAR);
      layoutIds.put(R.layout.hot_guidance, LAYOUT_HOTGUIDANCE);
      layoutIds.put(R.layout.hot_guidance_banner, LAYOUT_HOTGUIDANCEBANNER);
      layoutIds.put(R.layout.layout_home_recent_header, LAYOUT_LAYOUTHOMERECENTHEADER);
      layoutIds.put(R.layout.layout_karaoke_item_home_hot, LAYOUT_LAYOUTKARAOKEITEMHOMEHOT);
      layoutIds.put(R.layout.layout_karaoke_item_more_home_hot, LAYOUT_LAYOUTKARAOKEITEMMOREHOMEHOT);
      layoutIds.put(R.layout.layout_karaoke_list_home_hot, LAYOUT_LAYOUTKARAOKELISTHOMEHOT);
      layoutIds.put(R.layout.layout_melody_item_home_hot, LAYOUT_LAYOUTMELODYITEMHOMEHOT);
      layoutIds.put(R.layout.layout_melody_item_more_home_hot, LAYOUT_LAYOUTMELODYITEMMOREHOMEHOT);
      layoutIds.put(R.layout.layout_melody_race_home_hot, LAYOUT_LAYOUTMELODYRACEHOMEHOT);
      layoutIds.put(R.layout.layout_song_item_home_hot, LAYOUT_LAYOUTSONGITEMHOMEHOT);
      layoutIds.put(R.layout.layout_song_item_home_recent, LAYOUT_LAYOUTSONGITEMHOMERECENT);
      layoutIds.put(R.layout.nav_header_lorvenor_home, LAYOUT_NAVHEADERSINGOHOME);
      layoutIds.put(R.layout.network_error_item, LAYOUT_NETWORKERRORITEM);
      layoutIds.put(R.layout.profile_guidance, LAYOUT_PROFILEGUIDANCE);
      layoutIds.put(R.layout.recent_guidance, LAYOUT_RECENTGUIDANCE);
      layoutIds.put(R.layout.recent_guidance_banner, LAYOUT_RECENTGUIDANCEBANNER);
      layoutIds.put(R.layout.recent_guidance_hint, LAYOUT_RECENTGUIDANCEHINT);
      layoutIds.put(R.layout.search_complete_item, LAYOUT_SEARCHCOMPLETEITEM);
      layoutIds.put(R.layout.search_empty_item, LAYOUT_SEARCHEMPTYITEM);
      layoutIds.put(R.layout.search_loading_item, LAYOUT_SEARCHLOADINGITEM);
      layoutIds.put(R.layout.search_recent_word_item, LAYOUT_SEARCHRECENTWORDITEM);
      layoutIds.put(R.layout.simple_singer_item, LAYOUT_SIMPLESINGERITEM);
      layoutIds.put(R.layout.simple_song_item, LAYOUT_SIMPLESONGITEM);
    }

  /**
   * Builds the binding for a layout with a single root view. Example: layoutId
   * R.layout.fragment_home_hot gives local id 3. A view tagged "layout/fragment_home_hot_0" then
   * yields a new FragmentHomeHotBindingImpl, while the tag "layout/fragment_home_hot_1" throws
   * IllegalArgumentException. Null comes back only for a resource id absent from layoutIds, since
   * each of the 33 local ids has a case that returns or throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so an unknown resource id fails the test
    // below and falls through to return null.
    int localizedLayoutId = tv.lorvenor.homeui.DataBinderMapperImpl.layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
        // Only the root view's tag is read. A null tag throws at once, with a message that names
        // no layout.
        final Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        } else {
            switch(localizedLayoutId) {
                // Each case accepts only the tag "layout/<name>_0". Any other tag throws
                // IllegalArgumentException and quotes the tag received. Here activity_lorvenor_home
                // binds to HomeDrawerBindingImpl, whose name does not follow the layout name.
                case  LAYOUT_ACTIVITYSINGOHOME: {
                    // equals is called on the literal, so a tag of any other text, or one that is
                    // not a String at all, gives false and reaches the throw below rather than a
                    // ClassCastException.
                    if ("layout/activity_lorvenor_home_0".equals(tag)) {
                      return new HomeDrawerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_lorvenor_home is invalid. Received: " + tag);
                }
                // app_bar_lorvenor_home binds to HomeFragmentBinding, not to a class named after the
                // layout.
                case  LAYOUT_APPBARSINGOHOME: {
                    if ("layout/app_bar_lorvenor_home_0".equals(tag)) {
                      return new HomeFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for app_bar_lorvenor_home is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTHOMEHOT: {
                    if ("layout/fragment_home_hot_0".equals(tag)) {
                      return new FragmentHomeHotBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_home_hot is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTHOMEMELODY: {
                    if ("layout/fragment_home_melody_0".equals(tag)) {
                      return new FragmentHomeMelodyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_home_melody is invalid. Received: " + tag);
                }
                // fragment_home_melody_header builds MelodyHomeBindingImpl, and
                // fragment_home_melody_item below builds ItemMelodyTypeBindingImpl; neither class
                // name follows its layout name.
                case  LAYOUT_FRAGMENTHOMEMELODYHEADER: {
                    if ("layout/fragment_home_melody_header_0".equals(tag)) {
                      return new MelodyHomeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_home_melody_header is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTHOMEMELODYITEM: {
                    if ("layout/fragment_home_melody_item_0".equals(tag)) {
                      return new ItemMelodyTypeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_home_melody_item is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTHOMERECENT: {
                    if ("layout/fragment_home_recent_0".equals(tag)) {
                      return new FragmentHomeRecentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_home_recent is invalid. Received: " + tag);
                }
                // fragment_search builds SearchActivityBindingImpl, while the tag and the error
                // message still use the layout name fragment_search.
                case  LAYOUT_FRAGMENTSEARCH: {
                    if ("layout/fragment_search_0".equals(tag)) {
                      return new SearchActivityBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_search is invalid. Received: " + tag);
                }
                // home_edit_appbar builds HomeHeaderBindingImpl.
                case  LAYOUT_HOMEEDITAPPBAR: {
                    if ("layout/home_edit_appbar_0".equals(tag)) {
                      return new HomeHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home_edit_appbar is invalid. Received: " + tag);
                }
                case  LAYOUT_HOMESEARCHBAR: {
                    if ("layout/home_search_bar_0".equals(tag)) {
                      return new HomeSearchBarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home_search_bar is invalid. Received: " + tag);
                }
                // hot_guidance builds GuidanceBindingImpl, while recent_guidance further down
                // builds GuidanceBinding. The two names differ only by the suffix, so an edit to
                // either case must keep the right class with the right tag.
                case  LAYOUT_HOTGUIDANCE: {
                    if ("layout/hot_guidance_0".equals(tag)) {
                      return new GuidanceBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for hot_guidance is invalid. Received: " + tag);
                }
                // hot_guidance_banner builds BannerGuidanceBindingImpl; its counterpart
                // recent_guidance_banner builds GuidanceBannerBinding, with the words in the other
                // order.
                case  LAYOUT_HOTGUIDANCEBANNER: {
                    if ("layout/hot_guidance_banner_0".equals(tag)) {
                      return new BannerGuidanceBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for hot_guidance_banner is invalid. Received: " + tag);
                }
                // layout_home_recent_header builds RecentHeaderBindingImpl.
                case  LAYOUT_LAYOUTHOMERECENTHEADER: {
                    if ("layout/layout_home_recent_header_0".equals(tag)) {
                      return new RecentHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_home_recent_header is invalid. Received: " + tag);
                }
                // The karaoke item, more-item and list layouts build ItemHomeHotBindingImpl,
                // ItemMoreHomeHotBindingImpl and KaraokeListHomeHotBindingImpl, in that order.
                case  LAYOUT_LAYOUTKARAOKEITEMHOMEHOT: {
                    if ("layout/layout_karaoke_item_home_hot_0".equals(tag)) {
                      return new ItemHomeHotBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_karaoke_item_home_hot is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTKARAOKEITEMMOREHOMEHOT: {
                    if ("layout/layout_karaoke_item_more_home_hot_0".equals(tag)) {
                      return new ItemMoreHomeHotBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_karaoke_item_more_home_hot is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTKARAOKELISTHOMEHOT: {
                    if ("layout/layout_karaoke_list_home_hot_0".equals(tag)) {
                      return new KaraokeListHomeHotBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_karaoke_list_home_hot is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTMELODYITEMHOMEHOT: {
                    if ("layout/layout_melody_item_home_hot_0".equals(tag)) {
                      return new MelodyItemHomeHotBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_melody_item_home_hot is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTMELODYITEMMOREHOMEHOT: {
                    if ("layout/layout_melody_item_more_home_hot_0".equals(tag)) {
                      return new MelodyItemMoreHomeHotBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_melody_item_more_home_hot is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTMELODYRACEHOMEHOT: {
                    if ("layout/layout_melody_race_home_hot_0".equals(tag)) {
                      return new MelodyRaceHomeHotBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_melody_race_home_hot is invalid. Received: " + tag);
                }
                // layout_song_item_home_hot builds LayoutSongItemHomeRecentBindingImpl, and the
                // next case, layout_song_item_home_recent, builds AccompanimentItemBinding. Each
                // tag is tested in its own case, so the two layouts never share a class.
                case  LAYOUT_LAYOUTSONGITEMHOMEHOT: {
                    if ("layout/layout_song_item_home_hot_0".equals(tag)) {
                      return new LayoutSongItemHomeRecentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_song_item_home_hot is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTSONGITEMHOMERECENT: {
                    if ("layout/layout_song_item_home_recent_0".equals(tag)) {
                      return new AccompanimentItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_song_item_home_recent is invalid. Received: " + tag);
                }
                // nav_header_lorvenor_home binds to HomeMineBinding.
                case  LAYOUT_NAVHEADERSINGOHOME: {
                    if ("layout/nav_header_lorvenor_home_0".equals(tag)) {
                      return new HomeMineBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for nav_header_lorvenor_home is invalid. Received: " + tag);
                }
                // From this case to the end, no class built carries the Impl suffix.
                // network_error_item builds ErrorTipBinding, and profile_guidance builds
                // GuidanceProfileBinding.
                case  LAYOUT_NETWORKERRORITEM: {
                    if ("layout/network_error_item_0".equals(tag)) {
                      return new ErrorTipBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for network_error_item is invalid. Received: " + tag);
                }
                case  LAYOUT_PROFILEGUIDANCE: {
                    if ("layout/profile_guidance_0".equals(tag)) {
                      return new GuidanceProfileBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for profile_guidance is invalid. Received: " + tag);
                }
                case  LAYOUT_RECENTGUIDANCE: {
                    if ("layout/recent_guidance_0".equals(tag)) {
                      return new GuidanceBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for recent_guidance is invalid. Received: " + tag);
                }
                case  LAYOUT_RECENTGUIDANCEBANNER: {
                    if ("layout/recent_guidance_banner_0".equals(tag)) {
                      return new GuidanceBannerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for recent_guidance_banner is invalid. Received: " + tag);
                }
                // recent_guidance_hint builds ArrowTextBinding.
                case  LAYOUT_RECENTGUIDANCEHINT: {
                    if ("layout/recent_guidance_hint_0".equals(tag)) {
                      return new ArrowTextBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for recent_guidance_hint is invalid. Received: " + tag);
                }
                case  LAYOUT_SEARCHCOMPLETEITEM: {
                    if ("layout/search_complete_item_0".equals(tag)) {
                      return new LenovoWordBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for search_complete_item is invalid. Received: " + tag);
                }
                // The empty, loading and recent-word search items build EmptyStateBinding,
                // ProgressTipBinding and SearchWordBinding in turn.
                case  LAYOUT_SEARCHEMPTYITEM: {
                    if ("layout/search_empty_item_0".equals(tag)) {
                      return new EmptyStateBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for search_empty_item is invalid. Received: " + tag);
                }
                case  LAYOUT_SEARCHLOADINGITEM: {
                    if ("layout/search_loading_item_0".equals(tag)) {
                      return new ProgressTipBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for search_loading_item is invalid. Received: " + tag);
                }
                case  LAYOUT_SEARCHRECENTWORDITEM: {
                    if ("layout/search_recent_word_item_0".equals(tag)) {
                      return new SearchWordBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for search_recent_word_item is invalid. Received: " + tag);
                }
                // The last two cases build SingerBinding and SongItemBinding. Like every case,
                // they end in return or throw, so no case falls through into the next.
                case  LAYOUT_SIMPLESINGERITEM: {
                    if ("layout/simple_singer_item_0".equals(tag)) {
                      return new SingerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for simple_singer_item is invalid. Received: " + tag);
                }
                case  LAYOUT_SIMPLESONGITEM: {
                    if ("layout/simple_song_item_0".equals(tag)) {
                      return new SongItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for simple_song_item is invalid. Received: " + tag);
                }
            }
        }
    }
    // Reached only when layoutId is not in layoutIds; a known layout returns a binding or throws
    // above.
    return null;
  }

  /**
   * Handles a layout given as an array of root views. For a layout in layoutIds it switches on the
   * raw layoutId, and that switch has no cases, so every path that does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, so no index error can arise.
    if(views == null || views.length == 0) {
        return null;
    }
    //Check for a sample tag.
    if (tv.lorvenor.homeui.DataBinderMapperImpl.layoutIds.get(layoutId) > 0) {
        // Only the first view's tag is checked; the other views in the array are never read.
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

  /**
   * Ids 0 to 12 have names. Any other id, negative or 13 and above, gives null from
   * SparseArray.get. Example: 5 gives "viewModel" and 7 gives "lorvenorHomeViewModel". The first
   * call initializes IdNameHolder.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return IdNameHolder.idNames.get(localId);
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before LayoutTagHolder is touched, so a call with null alone does not
    // trigger building the tag map.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/simple_song_item_0" yields R.layout.simple_song_item, which layoutIds maps
    // to local id 33. A tag that is not a key, such as one ending in "_1", gives null here and 0
    // as the result, the same value as for a null tag.
    Integer layoutId = LayoutTagHolder.layoutTags.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each call builds a new list holding new instances of the three mappers, in this fixed order.
    // Nothing is cached, so two calls return distinct lists and distinct mapper objects.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new tv.athena.widget.DataBinderMapperImpl());
    result.add(new tv.lorvenor.widget.DataBinderMapperImpl());
    return result;
  }

    /**
     * Holds the reverse of the tag checks in getDataBinder: its 33 keys are exactly the tag
     * strings the switch accepts, each mapped to that layout's R.layout id. As a nested class it
     * is initialized on first access, so the map is built the first time getLayoutId looks up a
     * non-null tag. With HashMap's default load factor of 0.75, a capacity of 33 becomes a table
     * of 64 that holds up to 48 entries, so the 33 puts never resize it.
     */
    private static class LayoutTagHolder {
        static final HashMap<String, Integer> layoutTags;

        static {
            layoutTags = new HashMap<String, Integer>(33);
            // Each string here must match its literal in the switch character for character.
            // Changing one side alone makes getLayoutId return a layout whose views getDataBinder
            // then rejects.
            layoutTags.put("layout/activity_lorvenor_home_0", R.layout.activity_lorvenor_home);
            layoutTags.put("layout/app_bar_lorvenor_home_0", R.layout.app_bar_lorvenor_home);
            layoutTags.put("layout/fragment_home_hot_0", R.layout.fragment_home_hot);
            layoutTags.put("layout/fragment_home_melody_0", R.layout.fragment_home_melody);
            layoutTags.put("layout/fragment_home_melody_header_0", R.layout.fragment_home_melody_header);
            layoutTags.put("layout/fragment_home_melody_item_0", R.layout.fragment_home_melody_item);
            layoutTags.put("layout/fragment_home_recent_0", R.layout.fragment_home_recent);
            layoutTags.put("layout/fragment_search_0", R.layout.fragment_search);
            layoutTags.put("layout/home_edit_appbar_0", R.layout.home_edit_appbar);
            layoutTags.put("layout/home_search_bar_0", R.layout.home_search_bar);
            layoutTags.put("layout/hot_guidance_0", R.layout.hot_guidance);
            layoutTags.put("layout/hot_guidance_banner_0", R.layout.hot_guidance_banner);
            layoutTags.put("layout/layout_home_recent_header_0", R.layout.layout_home_recent_header);
            layoutTags.put("layout/layout_karaoke_item_home_hot_0", R.layout.layout_karaoke_item_home_hot);
            layoutTags.put("layout/layout_karaoke_item_more_home_hot_0", R.layout.layout_karaoke_item_more_home_hot);
            layoutTags.put("layout/layout_karaoke_list_home_hot_0", R.layout.layout_karaoke_list_home_hot);
            layoutTags.put("layout/layout_melody_item_home_hot_0", R.layout.layout_melody_item_home_hot);
            layoutTags.put("layout/layout_melody_item_more_home_hot_0", R.layout.layout_melody_item_more_home_hot);
            layoutTags.put("layout/layout_melody_race_home_hot_0", R.layout.layout_melody_race_home_hot);
            layoutTags.put("layout/layout_song_item_home_hot_0", R.layout.layout_song_item_home_hot);
            layoutTags.put("layout/layout_song_item_home_recent_0", R.layout.layout_song_item_home_recent);
            layoutTags.put("layout/nav_header_lorvenor_home_0", R.layout.nav_header_lorvenor_home);
            layoutTags.put("layout/network_error_item_0", R.layout.network_error_item);
            layoutTags.put("layout/profile_guidance_0", R.layout.profile_guidance);
            layoutTags.put("layout/recent_guidance_0", R.layout.recent_guidance);
            layoutTags.put("layout/recent_guidance_banner_0", R.layout.recent_guidance_banner);
            layoutTags.put("layout/recent_guidance_hint_0", R.layout.recent_guidance_hint);
            layoutTags.put("layout/search_complete_item_0", R.layout.search_complete_item);
            layoutTags.put("layout/search_empty_item_0", R.layout.search_empty_item);
            layoutTags.put("layout/search_loading_item_0", R.layout.search_loading_item);
            layoutTags.put("layout/search_recent_word_item_0", R.layout.search_recent_word_item);
            layoutTags.put("layout/simple_singer_item_0", R.layout.simple_singer_item);
            layoutTags.put("layout/simple_song_item_0", R.layout.simple_song_item);
        }
    }

    /**
     * Binding id names, built on the first call to convertBrIdToString. The 13 entries, ids 0 to
     * 12, fit within the initial capacity of 14.
     */
    private static class IdNameHolder {
        static final SparseArray<String> idNames;
        static {
            idNames = new SparseArray<String>(14);
            idNames.put(0, "_all");
            idNames.put(1, "showDownloadStatus");
            idNames.put(2, "item");
            idNames.put(3, "playBg");
            idNames.put(4, "listener");
            idNames.put(5, "viewModel");
            idNames.put(6, "model");
            idNames.put(7, "lorvenorHomeViewModel");
            idNames.put(8, "songType");
            idNames.put(9, "downloadStatus");
            idNames.put(10, "downloadTag");
            idNames.put(11, "key");
            idNames.put(12, "order");
        }
    }
}
