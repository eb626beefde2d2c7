/*
 * Declares the views of the ranking layout: a ViewPager, a guideline, and an item row with rank,
 * medal, avatar, name and score views. It also holds the MelodyRankingViewModel those views are
 * bound to. A concrete subclass locates each view, passes it to the constructor and implements
 * setViewModel.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class MelodyRankingBinding extends android.databinding.ViewDataBinding {
        @NonNull
    public final Guideline guideline;
        @NonNull
    public final ImageView rankIcon;
        @NonNull
    public final ImageView medalIcon;
        @NonNull
    public final TextView rankText;
        @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
        @NonNull
    public final android.support.constraint.ConstraintLayout itemLayout;
        @NonNull
    public final TextView nameText;
        @NonNull
    public final android.support.v4.view.ViewPager rankingPager;
        @NonNull
    public final TextView scoreText;
    /**
     * Marked bindable so setViewModel implementations can notify observers of replacement; it is
     * null until set.
     */
    @Bindable
    protected tv.lorvenor.melody.ranking.viewmodel.MelodyRankingViewModel viewModel;

    /**
     * localFieldCount is the number of observable fields the subclass registers. The nine views
     * are stored as given and are non-null by annotation.
     */
    protected MelodyRankingBinding(final android.databinding.DataBindingComponent bindingComponent, final View root, final int localFieldCount
        , final Guideline guideline, final ImageView rankIcon, final ImageView medalIcon, final TextView rankText, final de.hdodenhof.circleimageview.CircleImageView avatarImage, final android.support.constraint.ConstraintLayout itemLayout, final TextView nameText, final android.support.v4.view.ViewPager rankingPager, final TextView scoreText) {
        super(bindingComponent, root, localFieldCount);
        this.guideline = guideline;
        this.rankIcon = rankIcon;
        this.medalIcon = medalIcon;
        this.rankText = rankText;
        this.avatarImage = avatarImage;
        this.itemLayout = itemLayout;
        this.nameText = nameText;
        this.rankingPager = rankingPager;
        this.scoreText = scoreText;
    }

    /**
     * Each concrete binding decides how the model is stored and when the views are rebound.
     */
    public abstract void setViewModel(@Nullable tv.lorvenor.melody.ranking.viewmodel.MelodyRankingViewModel viewModel);
}
