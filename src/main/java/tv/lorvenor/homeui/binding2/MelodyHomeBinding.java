/*
 * Typed holder for the melody home layout, exposing two cards, four text views and a guideline. It
 * declares no variables, so it serves only to give code direct access to these views.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.constraint.Guideline;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

/**
 * Has no bindable variable, and so has no setter, no getter and no inflate helper.
 */
public abstract class MelodyHomeBinding extends ViewDataBinding {

  // views
  @NonNull public final CardView quickCard;
  @NonNull public final CardView rankingCard;
  @NonNull public final TextView fastMatchingText;
  @NonNull public final TextView playerText;
  @NonNull public final TextView rankingText;
  @NonNull public final TextView sloganText;
  @NonNull public final Guideline midGuideline;


  /**
   * localFieldCount is 0 here because nothing in this layout is observed.
   */
  protected MelodyHomeBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
                              CardView quickCard, CardView rankingCard, TextView fastMatchingText, TextView playerText,
                              TextView rankingText, TextView sloganText, Guideline midGuideline) {
    super(bindingComponent, view, localFieldCount);
    this.quickCard = quickCard;
    this.rankingCard = rankingCard;
    this.fastMatchingText = fastMatchingText;
    this.playerText = playerText;
    this.rankingText = rankingText;
    this.sloganText = sloganText;
    this.midGuideline = midGuideline;
  }
}
