/*
 * Holds the four views of one ranking row (avatar, name, score, rank) and the Ranking they
 * present, for a subclass that passes the views in constructor order.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import tv.lorvenor.melody.ranking.bean.Ranking;

public abstract class AbstractRankingItemBinding extends ViewDataBinding {
  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView score;

  @NonNull
  public final TextView rank;

  @Bindable
  protected Ranking ranking;

  protected AbstractRankingItemBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, CircleImageView avatar, TextView name, TextView score, TextView rank) {
    super(bindingComponent, root, localFieldCount);
    this.avatar = avatar;
    this.name = name;
    this.score = score;
    this.rank = rank;
  }
}
