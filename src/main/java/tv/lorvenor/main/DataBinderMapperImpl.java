/*
 * Maps this module's layout resource ids and root-view tags to their data-binding classes.
 * getDataBinder turns a layout id into a local constant through layoutIds, checks the view's tag
 * against the tag string in the matching case and builds that binding. getLayoutId goes the other
 * way, from tag string to layout id, through LayoutTags. PropertyKeys turns binding variable ids
 * into names, and collectDependencies lists the mappers of other modules for layouts not handled
 * here. Adding a layout means adding a constant, a layoutIds entry, a case and a LayoutTags entry
 * that share one tag string.
 */
package tv.lorvenor.main;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.lorvenor.main.databinding.LayoutSongSelectionMvChosenHistoryItemBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionMvChosenItemBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionSearchAssociationItemBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionSearchCategoryItemBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionSearchHistoryItemBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionCoverItemBinding;
import tv.lorvenor.main.databinding.SongSelectionSearchMvItemBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionSearchSingerItemBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionSingerItemBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionSingerLetterItemBindingImpl;
import tv.lorvenor.main.databinding.RankPlayerBindingImpl;
import tv.lorvenor.main.databinding.RankingBindingImpl;
import tv.lorvenor.main.databinding.RankingItemBindingImpl;
import tv.lorvenor.main.databinding.GameOverBindingImpl;
import tv.lorvenor.main.databinding.MatchingBindingImpl;
import tv.lorvenor.main.databinding.MelodyRankingHeaderBindingImpl;
import tv.lorvenor.main.databinding.FragmentMelodyRankingBindingImpl;
import tv.lorvenor.main.databinding.KpiMusicLevelBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionFragmentBindingImpl;
import tv.lorvenor.main.databinding.ChosenHistoryTitleBindingImpl;
import tv.lorvenor.main.databinding.MvChosenHistoryBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionSearchBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionSearchSingerMvBindingImpl;
import tv.lorvenor.main.databinding.SongSelectionSingerBinding;
import tv.lorvenor.main.databinding.SongSelectionSingerMvBinding;
import tv.lorvenor.main.databinding.SongSelectionHotMvItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local constants run from 1 to 26 with no gaps and no repeats. They must stay above zero:
   * getDataBinder reads a SparseIntArray miss as 0 and treats any value not above 0 as a layout
   * this module does not handle, so a constant of 0 would never reach its case.
   */
  private static final int LAYOUT_ACTIVITYMELODYGAMEOVER = 1;
  private static final int LAYOUT_ACTIVITYMELODYMATCHING = 2;
  private static final int LAYOUT_ACTIVITYMELODYRANKING = 3;
  private static final int LAYOUT_FRAGMENTMELODYRANKING = 4;
  private static final int LAYOUT_FRAGMENTRECORDSCORE = 5;
  private static final int LAYOUT_FRAGMENTSONGSELECTION = 6;
  private static final int LAYOUT_FRAGMENTSONGSELECTIONMVCHOSEN = 7;
  private static final int LAYOUT_FRAGMENTSONGSELECTIONMVCHOSENHISTORY = 8;
  private static final int LAYOUT_FRAGMENTSONGSELECTIONSEARCH = 9;
  private static final int LAYOUT_FRAGMENTSONGSELECTIONSEARCHSINGERMV = 10;
  private static final int LAYOUT_FRAGMENTSONGSELECTIONSINGER = 11;
  private static final int LAYOUT_FRAGMENTSONGSELECTIONSINGERMV = 12;
  private static final int LAYOUT_LAYOUTSONGSELECTIONHOTMVITEM = 13;
  private static final int LAYOUT_LAYOUTSONGSELECTIONMVCHOSENHISTORYITEM = 14;
  private static final int LAYOUT_LAYOUTSONGSELECTIONMVCHOSENITEM = 15;
  private static final int LAYOUT_LAYOUTSONGSELECTIONSEARCHASSOCIATIONITEM = 16;
  private static final int LAYOUT_LAYOUTSONGSELECTIONSEARCHCATEGORYITEM = 17;
  private static final int LAYOUT_LAYOUTSONGSELECTIONSEARCHHISTORYITEM = 18;
  private static final int LAYOUT_LAYOUTSONGSELECTIONSEARCHHISTORYITEMCLEAR = 19;
  private static final int LAYOUT_LAYOUTSONGSELECTIONSEARCHMVITEM = 20;
  private static final int LAYOUT_LAYOUTSONGSELECTIONSEARCHSINGERITEM = 21;
  private static final int LAYOUT_LAYOUTSONGSELECTIONSINGERITEM = 22;
  private static final int LAYOUT_LAYOUTSONGSELECTIONSINGERLETTERITEM = 23;
  private static final int LAYOUT_MELODYGAMEOVERITEM = 24;
  private static final int LAYOUT_MELODYRANKINGHEADER = 25;
  private static final int LAYOUT_MELODYRANKINGITEM = 26;

  /**
   * Keyed by R.layout id and valued by the local constants above. The initial capacity of 26
   * equals the number of puts below, and further entries just grow the array.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(26);

  static {
    // Each R.layout id appears once here. Putting the same key twice would keep only the later
    // constant, and a layout left out falls through to the null return in getDataBinder.
    layoutIds.put(R.layout.activity_melody_game_over, LAYOUT_ACTIVITYMELODYGAMEOVER);
    layoutIds.put(R.layout.activity_melody_matching, LAYOUT_ACTIVITYMELODYMATCHING);
    layoutIds.put(R.layout.activity_melody_ranking, LAYOUT_ACTIVITYMELODYRANKING);
    layoutIds.put(R.layout.fragment_melody_ranking, LAYOUT_FRAGMENTMELODYRANKING);
    layoutIds.put(R.layout.fragment_record_score, LAYOUT_FRAGMENTRECORDSCORE);
    layoutIds.put(R.layout.fragment_song_selection, LAYOUT_FRAGMENTSONGSELECTION);
    layoutIds.put(R.layout.fragment_song_selection_mv_chosen, LAYOUT_FRAGMENTSONGSELECTIONMVCHOSEN);
    layoutIds.put(R.layout.fragment_song_selection_mv_chosen_history, LAYOUT_FRAGMENTSONGSELECTIONMVCHOSENHISTORY);
    layoutIds.put(R.layout.fragment_song_selection_search, LAYOUT_FRAGMENTSONGSELECTIONSEARCH);
    layoutIds.put(R.layout.fragment_song_selection_search_singer_mv, LAYOUT_FRAGMENTSONGSELECTIONSEARCHSINGERMV);
    layoutIds.put(R.layout.fragment_song_selection_singer, LAYOUT_FRAGMENTSONGSELECTIONSINGER);
    layoutIds.put(R.layout.fragment_song_selection_singer_mv, LAYOUT_FRAGMENTSONGSELECTIONSINGERMV);
    layoutIds.put(R.layout.layout_song_selection_hot_mv_item, LAYOUT_LAYOUTSONGSELECTIONHOTMVITEM);
    layoutIds.put(R.layout.layout_song_selection_mv_chosen_history_item, LAYOUT_LAYOUTSONGSELECTIONMVCHOSENHISTORYITEM);
    layoutIds.put(R.layout.layout_song_selection_mv_chosen_item, LAYOUT_LAYOUTSONGSELECTIONMVCHOSENITEM);
    layoutIds.put(R.layout.layout_song_selection_search_association_item, LAYOUT_LAYOUTSONGSELECTIONSEARCHASSOCIATIONITEM);
    layoutIds.put(R.layout.layout_song_selection_search_category_item, LAYOUT_LAYOUTSONGSELECTIONSEARCHCATEGORYITEM);
    layoutIds.put(R.layout.layout_song_selection_search_history_item, LAYOUT_LAYOUTSONGSELECTIONSEARCHHISTORYITEM);
    layoutIds.put(R.layout.layout_song_selection_search_history_item_clear, LAYOUT_LAYOUTSONGSELECTIONSEARCHHISTORYITEMCLEAR);
    layoutIds.put(R.layout.layout_song_selection_search_mv_item, LAYOUT_LAYOUTSONGSELECTIONSEARCHMVITEM);
    layoutIds.put(R.layout.layout_song_selection_search_singer_item, LAYOUT_LAYOUTSONGSELECTIONSEARCHSINGERITEM);
    layoutIds.put(R.layout.layout_song_selection_singer_item, LAYOUT_LAYOUTSONGSELECTIONSINGERITEM);
    layoutIds.put(R.layout.layout_song_selection_singer_letter_item, LAYOUT_LAYOUTSONGSELECTIONSINGERLETTERITEM);
    layoutIds.put(R.layout.melody_game_over_item, LAYOUT_MELODYGAMEOVERITEM);
    layoutIds.put(R.layout.melody_ranking_header, LAYOUT_MELODYRANKINGHEADER);
    layoutIds.put(R.layout.melody_ranking_item, LAYOUT_MELODYRANKINGITEM);
  }

  /**
   * Builds the binding for a single-root layout. For example, R.layout.melody_ranking_item maps to
   * 26 in layoutIds and reaches case LAYOUT_MELODYRANKINGITEM; if the root tag equals
   * layout/melody_ranking_item_0, a RankingItemBindingImpl is returned. A layout id absent from
   * layoutIds gives null rather than an exception, while a known layout with a null or different
   * tag throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, and the next test uses that 0 as the
    // not-found marker.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong to this module, so views of other
      // layouts are not required to carry a tag in this method.
      final Object tag = view.getTag();
      if(tag == null) {
        // A null tag on a known layout is treated as an error, not a miss, so the method throws
        // instead of returning null.
        throw new RuntimeException("view must have a tag");
      }
      // Each case body sets which binding class a layout gets, and this does not always follow the
      // class names. For instance, activity_melody_ranking builds MelodyRankingHeaderBindingImpl,
      // while melody_ranking_header builds RankingBindingImpl.
      switch(localizedLayoutId) {
        case LAYOUT_ACTIVITYMELODYGAMEOVER: {
          // The tag is compared with equals on the whole string, including the trailing _0, so a
          // tag that names the same layout in any other form is rejected by the throw below.
          if("layout/activity_melody_game_over_0".equals(tag)) {
            return new GameOverBindingImpl(component, view);
          }
          // Thrown for a known layout whose tag is not null but differs from the expected string;
          // the message includes the received tag so the mismatch can be seen.
          throw new IllegalArgumentException("The tag for activity_melody_game_over is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYMELODYMATCHING: {
          if("layout/activity_melody_matching_0".equals(tag)) {
            return new MatchingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_melody_matching is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYMELODYRANKING: {
          if("layout/activity_melody_ranking_0".equals(tag)) {
            return new MelodyRankingHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_melody_ranking is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTMELODYRANKING: {
          if("layout/fragment_melody_ranking_0".equals(tag)) {
            return new FragmentMelodyRankingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_melody_ranking is invalid. Received: " + tag);
        }
        // fragment_record_score is bound with KpiMusicLevelBindingImpl. A change to either side
        // must keep this case and the matching LayoutTags entry on the same tag string.
        case LAYOUT_FRAGMENTRECORDSCORE: {
          if("layout/fragment_record_score_0".equals(tag)) {
            return new KpiMusicLevelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_record_score is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTSONGSELECTION: {
          if("layout/fragment_song_selection_0".equals(tag)) {
            return new SongSelectionFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_song_selection is invalid. Received: " + tag);
        }
        // fragment_song_selection_mv_chosen is bound with ChosenHistoryTitleBindingImpl, not with
        // a class named after the mv_chosen layout.
        case LAYOUT_FRAGMENTSONGSELECTIONMVCHOSEN: {
          if("layout/fragment_song_selection_mv_chosen_0".equals(tag)) {
            return new ChosenHistoryTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_song_selection_mv_chosen is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTSONGSELECTIONMVCHOSENHISTORY: {
          if("layout/fragment_song_selection_mv_chosen_history_0".equals(tag)) {
            return new MvChosenHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_song_selection_mv_chosen_history is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTSONGSELECTIONSEARCH: {
          if("layout/fragment_song_selection_search_0".equals(tag)) {
            return new SongSelectionSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_song_selection_search is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTSONGSELECTIONSEARCHSINGERMV: {
          if("layout/fragment_song_selection_search_singer_mv_0".equals(tag)) {
            return new SongSelectionSearchSingerMvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_song_selection_search_singer_mv is invalid. Received: " + tag);
        }
        // This case and the next build classes without the Impl suffix, SongSelectionSingerBinding
        // and SongSelectionSingerMvBinding, directly from the component and view.
        case LAYOUT_FRAGMENTSONGSELECTIONSINGER: {
          if("layout/fragment_song_selection_singer_0".equals(tag)) {
            return new SongSelectionSingerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_song_selection_singer is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTSONGSELECTIONSINGERMV: {
          if("layout/fragment_song_selection_singer_mv_0".equals(tag)) {
            return new SongSelectionSingerMvBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_song_selection_singer_mv is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTSONGSELECTIONHOTMVITEM: {
          if("layout/layout_song_selection_hot_mv_item_0".equals(tag)) {
            return new SongSelectionHotMvItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_song_selection_hot_mv_item is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTSONGSELECTIONMVCHOSENHISTORYITEM: {
          if("layout/layout_song_selection_mv_chosen_history_item_0".equals(tag)) {
            return new LayoutSongSelectionMvChosenHistoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_song_selection_mv_chosen_history_item is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTSONGSELECTIONMVCHOSENITEM: {
          if("layout/layout_song_selection_mv_chosen_item_0".equals(tag)) {
            return new SongSelectionMvChosenItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_song_selection_mv_chosen_item is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTSONGSELECTIONSEARCHASSOCIATIONITEM: {
          if("layout/layout_song_selection_search_association_item_0".equals(tag)) {
            return new SongSelectionSearchAssociationItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_song_selection_search_association_item is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTSONGSELECTIONSEARCHCATEGORYITEM: {
          if("layout/layout_song_selection_search_category_item_0".equals(tag)) {
            return new SongSelectionSearchCategoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_song_selection_search_category_item is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTSONGSELECTIONSEARCHHISTORYITEM: {
          if("layout/layout_song_selection_search_history_item_0".equals(tag)) {
            return new SongSelectionSearchHistoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_song_selection_search_history_item is invalid. Received: " + tag);
        }
        // The history clear item layout is bound with SongSelectionCoverItemBinding.
        case LAYOUT_LAYOUTSONGSELECTIONSEARCHHISTORYITEMCLEAR: {
          if("layout/layout_song_selection_search_history_item_clear_0".equals(tag)) {
            return new SongSelectionCoverItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_song_selection_search_history_item_clear is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTSONGSELECTIONSEARCHMVITEM: {
          if("layout/layout_song_selection_search_mv_item_0".equals(tag)) {
            return new SongSelectionSearchMvItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_song_selection_search_mv_item is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTSONGSELECTIONSEARCHSINGERITEM: {
          if("layout/layout_song_selection_search_singer_item_0".equals(tag)) {
            return new SongSelectionSearchSingerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_song_selection_search_singer_item is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTSONGSELECTIONSINGERITEM: {
          if("layout/layout_song_selection_singer_item_0".equals(tag)) {
            return new SongSelectionSingerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_song_selection_singer_item is invalid. Received: " + tag);
        }
        case LAYOUT_LAYOUTSONGSELECTIONSINGERLETTERITEM: {
          if("layout/layout_song_selection_singer_letter_item_0".equals(tag)) {
            return new SongSelectionSingerLetterItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_song_selection_singer_letter_item is invalid. Received: " + tag);
        }
        // melody_game_over_item is bound with RankPlayerBindingImpl, and the next case binds the
        // ranking header with RankingBindingImpl.
        case LAYOUT_MELODYGAMEOVERITEM: {
          if("layout/melody_game_over_item_0".equals(tag)) {
            return new RankPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for melody_game_over_item is invalid. Received: " + tag);
        }
        case LAYOUT_MELODYRANKINGHEADER: {
          if("layout/melody_ranking_header_0".equals(tag)) {
            return new RankingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for melody_ranking_header is invalid. Received: " + tag);
        }
        case LAYOUT_MELODYRANKINGITEM: {
          if("layout/melody_ranking_item_0".equals(tag)) {
            return new RankingItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for melody_ranking_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from layoutIds, because every local constant has a case
    // that either returns or throws. The null tells the caller that this mapper does not handle
    // the layout.
    return null;
  }

  /**
   * Variant for layouts bound from several root views. No case here builds a binding, so it
   * returns null on every path that does not throw, after throwing if the first view of a known
   * layout has no tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // A null or empty array returns here before view[0] is read, since reading it would otherwise
    // throw.
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other views in the array are not read.
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Looks up the layout id for a root-view tag; for example, layout/melody_ranking_item_0 gives
   * R.layout.melody_ranking_item. A null tag and an unknown tag both give 0, the same value
   * getDataBinder treats as not found.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map returns a boxed Integer that is null for unknown tags, so it is tested before
    // unboxing to avoid a NullPointerException.
    Integer tmpVal = LayoutTags.layoutTags.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * SparseArray.get returns null for an id with no entry, so an id outside 0 to 14 gives null; id
   * 5, for example, gives viewModel.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return PropertyKeys.keys.get(localId);
  }

  /**
   * Builds a new list on each call that holds fresh instances of the three dependency mappers; the
   * capacity of 3 matches the number of adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new tv.athena.widget.DataBinderMapperImpl());
    result.add(new tv.lorvenor.widget.DataBinderMapperImpl());
    return result;
  }

  /**
   * Reverse table for getLayoutId. Its keys must be the same strings the switch in getDataBinder
   * compares against, or a tag resolved here would be rejected there.
   */
  private static class LayoutTags {
    /**
     * The initial capacity of 26 matches the number of puts below; HashMap grows past it, so extra
     * entries still work.
     */
    static final HashMap<String, Integer> layoutTags = new HashMap<>(26);

    static {
      // Each value is the R.layout id for its tag, the same id used as a key in layoutIds, so a
      // tag resolved here reaches the matching case in getDataBinder.
      layoutTags.put("layout/activity_melody_game_over_0", R.layout.activity_melody_game_over);
      layoutTags.put("layout/activity_melody_matching_0", R.layout.activity_melody_matching);
      layoutTags.put("layout/activity_melody_ranking_0", R.layout.activity_melody_ranking);
      layoutTags.put("layout/fragment_melody_ranking_0", R.layout.fragment_melody_ranking);
      layoutTags.put("layout/fragment_record_score_0", R.layout.fragment_record_score);
      layoutTags.put("layout/fragment_song_selection_0", R.layout.fragment_song_selection);
      layoutTags.put("layout/fragment_song_selection_mv_chosen_0", R.layout.fragment_song_selection_mv_chosen);
      layoutTags.put("layout/fragment_song_selection_mv_chosen_history_0", R.layout.fragment_song_selection_mv_chosen_history);
      layoutTags.put("layout/fragment_song_selection_search_0", R.layout.fragment_song_selection_search);
      layoutTags.put("layout/fragment_song_selection_search_singer_mv_0", R.layout.fragment_song_selection_search_singer_mv);
      layoutTags.put("layout/fragment_song_selection_singer_0", R.layout.fragment_song_selection_singer);
      layoutTags.put("layout/fragment_song_selection_singer_mv_0", R.layout.fragment_song_selection_singer_mv);
      layoutTags.put("layout/layout_song_selection_hot_mv_item_0", R.layout.layout_song_selection_hot_mv_item);
      layoutTags.put("layout/layout_song_selection_mv_chosen_history_item_0", R.layout.layout_song_selection_mv_chosen_history_item);
      layoutTags.put("layout/layout_song_selection_mv_chosen_item_0", R.layout.layout_song_selection_mv_chosen_item);
      layoutTags.put("layout/layout_song_selection_search_association_item_0", R.layout.layout_song_selection_search_association_item);
      layoutTags.put("layout/layout_song_selection_search_category_item_0", R.layout.layout_song_selection_search_category_item);
      layoutTags.put("layout/layout_song_selection_search_history_item_0", R.layout.layout_song_selection_search_history_item);
      layoutTags.put("layout/layout_song_selection_search_history_item_clear_0", R.layout.layout_song_selection_search_history_item_clear);
      layoutTags.put("layout/layout_song_selection_search_mv_item_0", R.layout.layout_song_selection_search_mv_item);
      layoutTags.put("layout/layout_song_selection_search_singer_item_0", R.layout.layout_song_selection_search_singer_item);
      layoutTags.put("layout/layout_song_selection_singer_item_0", R.layout.layout_song_selection_singer_item);
      layoutTags.put("layout/layout_song_selection_singer_letter_item_0", R.layout.layout_song_selection_singer_letter_item);
      layoutTags.put("layout/melody_game_over_item_0", R.layout.melody_game_over_item);
      layoutTags.put("layout/melody_ranking_header_0", R.layout.melody_ranking_header);
      layoutTags.put("layout/melody_ranking_item_0", R.layout.melody_ranking_item);
    }
  }

  /**
   * Turns the integer ids of binding variables into their names for convertBrIdToString.
   */
  private static class PropertyKeys {
    /**
     * The capacity of 15 equals the number of entries put below.
     */
    static final SparseArray<String> keys = new SparseArray<>(15);

    static {
      // Ids run from 0 to 14 without gaps. A new property needs a new unique id, or put overwrites
      // an existing name.
      keys.put(0, "_all");
      keys.put(1, "firstRanking");
      keys.put(2, "thirdRanking");
      keys.put(3, "level");
      keys.put(4, "record");
      keys.put(5, "viewModel");
      keys.put(6, "model");
      keys.put(7, "ranking");
      keys.put(8, "songSelectionViewModel");
      keys.put(9, "secondRanking");
      keys.put(10, "player");
      keys.put(11, "item");
      keys.put(12, "musicLevel");
      keys.put(13, "rankPlayer");
      keys.put(14, "song");
    }
  }
}
