/*
 * Abstract binding for the search screen that holds eighteen views as public final fields: the top
 * bar with back, clear and input controls, the search result list, tag container, the HagoAdView
 * and its container, the history section, lenovoList inside its frame, and a bottom feedback text.
 * It declares no binding variables, so screen code works with these views directly.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import tv.lorvenor.hago.ui.HagoAdView;
import tv.lorvenor.recyclerview.MaxHeightRecyclerView;

/**
 * Search 的 binding
 */
public abstract class SearchActivityBinding extends ViewDataBinding {
  @android.support.annotation.NonNull
  public final TextView bottomFeedback;
  @android.support.annotation.NonNull
  public final ImageButton clearButton;
  @android.support.annotation.NonNull
  public final ImageView clearHistoryImage;
  @android.support.annotation.NonNull
  public final TextView goSingerList;
  @android.support.annotation.NonNull
  public final View historyLine;
  @android.support.annotation.NonNull
  public final TextView historyTitle;
  @android.support.annotation.NonNull
  public final RecyclerView historyWords;
  @android.support.annotation.NonNull
  public final MaxHeightRecyclerView lenovoList;
  @android.support.annotation.NonNull
  public final FrameLayout lenovoListContainer;
  @android.support.annotation.NonNull
  public final ImageButton navBackButton;
  @android.support.annotation.NonNull
  public final TextView popularTitle;
  /**
   * Also the layout root, bound at slot 0 by the implementing class.
   */
  @android.support.annotation.NonNull
  public final ConstraintLayout rootLayout;
  @android.support.annotation.NonNull
  public final HagoAdView searchHagoAd;
  @android.support.annotation.NonNull
  public final LinearLayout searchHagoAdContainer;
  @android.support.annotation.NonNull
  public final EditText searchInput;
  @android.support.annotation.NonNull
  public final RecyclerView searchResult;
  @android.support.annotation.NonNull
  public final FlexboxLayout tagsContainer;
  @android.support.annotation.NonNull
  public final RelativeLayout topBar;
  /**
   * The parameter order is fixed; the implementing constructor casts each slot to the type at the
   * same position.
   */
  protected SearchActivityBinding(android.databinding.DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView bottomFeedback, ImageButton clearButton,
      ImageView clearHistoryImage, TextView goSingerList, View historyLine, TextView historyTitle,
      RecyclerView historyWords, MaxHeightRecyclerView lenovoList, FrameLayout lenovoListContainer,
      ImageButton navBackButton, TextView popularTitle, ConstraintLayout rootLayout,
      HagoAdView searchHagoAd, LinearLayout searchHagoAdContainer, EditText searchInput,
      RecyclerView searchResult, FlexboxLayout tagsContainer, RelativeLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomFeedback = bottomFeedback;
    this.clearButton = clearButton;
    this.clearHistoryImage = clearHistoryImage;
    this.goSingerList = goSingerList;
    this.historyLine = historyLine;
    this.historyTitle = historyTitle;
    this.historyWords = historyWords;
    this.lenovoList = lenovoList;
    this.lenovoListContainer = lenovoListContainer;
    this.navBackButton = navBackButton;
    this.popularTitle = popularTitle;
    this.rootLayout = rootLayout;
    this.searchHagoAd = searchHagoAd;
    this.searchHagoAdContainer = searchHagoAdContainer;
    this.searchInput = searchInput;
    this.searchResult = searchResult;
    this.tagsContainer = tagsContainer;
    this.topBar = topBar;
  }

  
}
