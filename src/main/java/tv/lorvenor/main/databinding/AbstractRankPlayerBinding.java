/*
 * Declares the view holders for one ranked player's row: nine non-null views handed in by a
 * subclass constructor, plus the RankPlayer they show. A subclass maps the layout, passes the
 * views here in a fixed order and fills them from rankPlayer when it rebinds.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import tv.lorvenor.homeui.bean.melody.RankPlayer;

public abstract class AbstractRankPlayerBinding extends ViewDataBinding {
  @NonNull
  public final TextView answerCount;

  @NonNull
  public final TextView robNum;

  @NonNull
  public final TextView successCount;

  @NonNull
  public final TextView score;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final ImageView crown;

  @NonNull
  public final TextView nickName;

  @NonNull
  public final TextView rank;

  @NonNull
  public final TextView segmentation;

  @Bindable
  protected RankPlayer rankPlayer;

  /**
   * Views are matched by position, and seven parameters share the TextView type, so a swapped
   * argument still compiles but binds the wrong view.
   */
  protected AbstractRankPlayerBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TextView answerCount,
      TextView robNum, TextView successCount, TextView score, CircleImageView avatar, ImageView crown,
      TextView nickName, TextView rank, TextView segmentation) {
    super(bindingComponent, root, localFieldCount);
    this.answerCount = answerCount;
    this.robNum = robNum;
    this.successCount = successCount;
    this.score = score;
    this.avatar = avatar;
    this.crown = crown;
    this.nickName = nickName;
    this.rank = rank;
    this.segmentation = segmentation;
  }
}
