/*
 * Holds a final reference to each view of a music level layout and two bindable variables, the
 * song's RecordInfo and a MusicLevel, with getters here and setters left to a subclass. The
 * constructor only stores the views it is handed, after passing the component, root and observable
 * field count to ViewDataBinding; no view is read or changed here.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import tv.athena.widget.image.CircleImageView;
import tv.lorvenor.main.bean.RecordInfo;
import tv.lorvenor.main.kpi.MusicLevel;

/**
 * Callers use the public view fields directly and set data through setSong and setMusicLevel;
 * turning those values into view state is left to the implementing subclass.
 */
public abstract class KpiMusicLevelBinding extends ViewDataBinding {
    // fields
    @NonNull
    public final View topBackground;
    @NonNull
    public final CircleImageView avatar;
    @NonNull
    public final TextView nickNameText;
    @NonNull
    public final TextView scoreText;
    @NonNull
    public final TextView rankText;
    @NonNull
    public final View bottomDivider;
    @NonNull
    public final ImageView levelIcon;
    /**
     * A ConstraintLayout guideline positions other views and draws nothing itself.
     */
    @NonNull
    public final Guideline midGuideline;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final View centerDivider;
    @NonNull
    public final CircleImageView userAvatar;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final TextView countText;
    @NonNull
    public final ConstraintLayout playerLayout;
    @NonNull
    public final TextView durationText;
    @NonNull
    public final ImageButton playButton;
    @NonNull
    public final ImageButton pauseButton;
    @NonNull
    public final ConstraintLayout controlLayout;
    @NonNull
    public final ImageButton prevButton;
    @NonNull
    public final ImageButton nextButton;
    @NonNull
    public final ImageButton shareButton;
    @NonNull
    public final TextView lyricText;
    @NonNull
    public final ImageView coverImage;
    @NonNull
    public final ImageButton favoriteButton;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView descriptionText;
    @NonNull
    public final View bottomBar;
    @NonNull
    public final ImageView badgeImage;
    // variables
    @Bindable
    protected RecordInfo song;
    @Bindable
    protected MusicLevel musicLevel;

    // methods
    public abstract void setSong(@Nullable RecordInfo song);
    /**
     * Both setters take null; what a null clears is decided by the subclass.
     */
    public abstract void setMusicLevel(@Nullable MusicLevel MusicLevel);

    /**
     * Returns the current field value, which is null until a value is set.
     */
    @Nullable
    public RecordInfo getSong() {
        return song;
    }

    @Nullable
    public MusicLevel getMusicLevel() {
        return musicLevel;
    }

    /**
     * localFieldCount is the number of observable slots the subclass tracks; the 28 view arguments
     * are positional, so they must come in the order of the parameters below.
     */
    protected KpiMusicLevelBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , View topBackground
        , CircleImageView avatar
        , TextView nickNameText
        , TextView scoreText
        , TextView rankText
        , View bottomDivider
        , ImageView levelIcon
        , Guideline midGuideline
        , TextView titleText
        , View centerDivider
        , CircleImageView userAvatar
        , TextView timeText
        , TextView countText
        , ConstraintLayout playerLayout
        , TextView durationText
        , ImageButton playButton
        , ImageButton pauseButton
        , ConstraintLayout controlLayout
        , ImageButton prevButton
        , ImageButton nextButton
        , ImageButton shareButton
        , TextView lyricText
        , ImageView coverImage
        , ImageButton favoriteButton
        , TextView subtitleText
        , TextView descriptionText
        , View bottomBar
        , ImageView badgeImage
    ) {
        // The base constructor gets the count before any view field is assigned.
        super(bindingComponent, root, localFieldCount);
        this.topBackground = topBackground;
        this.avatar = avatar;
        this.nickNameText = nickNameText;
        this.scoreText = scoreText;
        this.rankText = rankText;
        this.bottomDivider = bottomDivider;
        this.levelIcon = levelIcon;
        this.midGuideline = midGuideline;
        this.titleText = titleText;
        this.centerDivider = centerDivider;
        this.userAvatar = userAvatar;
        this.timeText = timeText;
        this.countText = countText;
        this.playerLayout = playerLayout;
        this.durationText = durationText;
        this.playButton = playButton;
        this.pauseButton = pauseButton;
        this.controlLayout = controlLayout;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.shareButton = shareButton;
        this.lyricText = lyricText;
        this.coverImage = coverImage;
        this.favoriteButton = favoriteButton;
        this.subtitleText = subtitleText;
        this.descriptionText = descriptionText;
        this.bottomBar = bottomBar;
        this.badgeImage = badgeImage;
    }
}
