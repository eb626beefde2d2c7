/*
 * Declares the views of a top-three podium. Each of first, second and third place has an avatar, a
 * nickname, a score and a crown, and all three share a background and a middle guideline. Each
 * place has its own Ranking variable and abstract setter, so a subclass can redraw one place
 * without touching the other two. Any place's Ranking may be null, and the subclass decides how an
 * empty place is shown.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import tv.lorvenor.melody.ranking.bean.Ranking;

public abstract class AbstractRankingBinding extends ViewDataBinding {
  @NonNull
  public final ImageView secondCrown;

  @NonNull
  public final android.view.View background;

  @NonNull
  public final Guideline midGuideline;

  @NonNull
  public final CircleImageView secondAvatar;

  @NonNull
  public final TextView secondNickName;

  @NonNull
  public final TextView secondScore;

  @NonNull
  public final CircleImageView thirdAvatar;

  @NonNull
  public final TextView thirdNickName;

  @NonNull
  public final TextView thirdScore;

  @NonNull
  public final CircleImageView firstAvatar;

  @NonNull
  public final TextView firstNickName;

  @NonNull
  public final TextView firstScore;

  @NonNull
  public final ImageView thirdCrown;

  @NonNull
  public final ImageView firstCrown;

  /**
   * Second place's data, where null means the place is empty. The three Ranking fields are
   * independent and may be set in any order.
   */
  @Bindable
  protected Ranking secondRanking;

  @Bindable
  protected Ranking thirdRanking;

  @Bindable
  protected Ranking firstRanking;

  /**
   * Argument order is not place order: secondCrown comes first, while thirdCrown and firstCrown
   * come last. Six TextView and three CircleImageView parameters share types, so a misordered call
   * still compiles.
   */
  protected AbstractRankingBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, ImageView secondCrown, android.view.View background,
      Guideline midGuideline, CircleImageView secondAvatar, TextView secondNickName,
      TextView secondScore, CircleImageView thirdAvatar, TextView thirdNickName,
      TextView thirdScore, CircleImageView firstAvatar, TextView firstNickName,
      TextView firstScore, ImageView thirdCrown, ImageView firstCrown) {
    super(bindingComponent, root, localFieldCount);
    this.secondCrown = secondCrown;
    this.background = background;
    this.midGuideline = midGuideline;
    this.secondAvatar = secondAvatar;
    this.secondNickName = secondNickName;
    this.secondScore = secondScore;
    this.thirdAvatar = thirdAvatar;
    this.thirdNickName = thirdNickName;
    this.thirdScore = thirdScore;
    this.firstAvatar = firstAvatar;
    this.firstNickName = firstNickName;
    this.firstScore = firstScore;
    this.thirdCrown = thirdCrown;
    this.firstCrown = firstCrown;
  }

  public abstract void setSecondRanking(@Nullable Ranking secondRanking);

  public abstract void setThirdRanking(@Nullable Ranking thirdRanking);

  public abstract void setFirstRanking(@Nullable Ranking firstRanking);
}
