/*
 * Binds a song record and a music level to the views of one share-card layout, turning them into
 * text, image URLs and resource ids through MusicShareKt helpers. Each setter stores its value,
 * sets a dirty bit and requests a rebind. executeBindings later takes the bits and clears them
 * under the lock, then updates only the views whose inputs changed. Masks 0x5, 0x6 and 0x7 join
 * each input's bit with the full-rebind bit. They select, in turn, the views that need the song,
 * the views that need the level, and the views that need both.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import tv.athena.widget.image.CircleImageView;
import tv.lorvenor.binding.ImageBindingAdapters;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;
import tv.lorvenor.main.bean.RecordInfo;
import tv.lorvenor.main.kpi.MusicLevel;
import tv.lorvenor.tuning.ui.MusicShareKt;

public class KpiMusicLevelBindingImpl extends KpiMusicLevelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.guideline, 12);
        sViewsWithIds.put(R.id.shareImg, 13);
        sViewsWithIds.put(R.id.vs, 14);
        sViewsWithIds.put(R.id.authorAvatar, 15);
        sViewsWithIds.put(R.id.myAvatar, 16);
        sViewsWithIds.put(R.id.view2, 17);
        sViewsWithIds.put(R.id.checkMsg, 18);
        sViewsWithIds.put(R.id.logoTxt, 19);
        sViewsWithIds.put(R.id.closeBtn, 20);
        sViewsWithIds.put(R.id.shareTitle, 21);
        sViewsWithIds.put(R.id.shareDownload, 22);
        sViewsWithIds.put(R.id.shareIns, 23);
        sViewsWithIds.put(R.id.shareFb, 24);
        sViewsWithIds.put(R.id.shareWhats, 25);
        sViewsWithIds.put(R.id.shareLine, 26);
        sViewsWithIds.put(R.id.shareMore, 27);
    }
    // bit 0: song, bit 1: musicLevel, bit 2: full rebind
    private long mDirtyFlags = -1L;

    public KpiMusicLevelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private KpiMusicLevelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the observable field count because neither variable is observed for changes,
        // which is why onFieldChange reports nothing.
        super(bindingComponent, root, 0
            , (View) bindings[15]
            , (CircleImageView) bindings[5]
            , (TextView) bindings[8]
            , (TextView) bindings[11]
            , (TextView) bindings[18]
            , (View) bindings[20]
            , (ImageView) bindings[1]
            , (Guideline) bindings[12]
            , (TextView) bindings[19]
            , (View) bindings[16]
            , (CircleImageView) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[10]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[2]
            , (ImageButton) bindings[22]
            , (ImageButton) bindings[24]
            , (ConstraintLayout) bindings[13]
            , (ImageButton) bindings[23]
            , (ImageButton) bindings[26]
            , (ImageButton) bindings[27]
            , (TextView) bindings[21]
            , (ImageView) bindings[3]
            , (ImageButton) bindings[25]
            , (TextView) bindings[9]
            , (TextView) bindings[4]
            , (View) bindings[17]
            , (ImageView) bindings[14]
            );
        // Clears the layout tags that mapBindings used to find the bound views.
        this.avatar.setTag(null);
        this.subtitleText.setTag(null);
        this.descriptionText.setTag(null);
        this.coverImage.setTag(null);
        this.userAvatar.setTag(null);
        this.nickNameText.setTag(null);
        this.scoreText.setTag(null);
        this.playerLayout.setTag(null);
        this.countText.setTag(null);
        this.levelIcon.setTag(null);
        this.timeText.setTag(null);
        this.durationText.setTag(null);
        setRootTag(root);
        // Schedules the first full pass, so the views get their bound values even before any
        // variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, because bit 2 alone already matches every mask in
                // executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change not yet consumed by executeBindings. There are no
            // included layouts to check as well.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes a BR id to the typed setter. Ids of variables this layout does not declare return
        // false. A value of the wrong type fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.song == variableId) {
            setSong((RecordInfo) variable);
        }
        else if (BR.musicLevel == variableId) {
            setMusicLevel((MusicLevel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSong(@Nullable RecordInfo Song) {
        this.song = Song;
        synchronized(this) {
            // ORing keeps bits already pending from the other setter, so setting the song and the
            // level before the next pass rebinds both at once.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.song);
        super.requestRebind();
    }
    @Override
    public void setMusicLevel(@Nullable MusicLevel MusicLevel) {
        this.musicLevel = MusicLevel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.musicLevel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a setter that runs during binding sets
        // fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RecordInfo song = this.song;
        MusicLevel musicLevel = this.musicLevel;
        String songSingerCoverUrl = null;
        String songName = null;
        String shareCopy = null;
        // This local holds the styled score string. this.scoreText is the TextView it is written
        // into.
        SpannableString scoreText = null;
        String musicLevelLevel = null;
        String accountHeadUrl = null;
        String accountName = null;
        String songSingerName = null;
        int recordScoreBg = 0;
        int scoreTvBg = 0;
        int shareScoreImage = 0;
        int scoreTvColor = 0;

        if ((dirtyFlags & 0x7L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {
                // Computed only when the song or full-rebind bit is set. When song is null, the
                // cover URL and singer name stay null, and the views below receive those nulls.
                songName = MusicShareKt.formatMusicName(song);
                accountHeadUrl = MusicShareKt.getAccountHeadUrl(song);
                accountName = MusicShareKt.getAccountName(song);
                if (song != null) {
                    songSingerCoverUrl = song.getSingerCoverUrl();
                    songSingerName = song.getSingerName();
                }
            }
            // Description and score text depend on both inputs, so they are rebuilt on any dirty
            // bit, and a null song scores 0. For example, setMusicLevel alone leaves flags at 0x2:
            // this line runs, the 0x5 block is skipped and the 0x6 block runs.
            int songScore = song != null ? song.getScore() : 0;
            shareCopy = MusicShareKt.buildShareCopy(musicLevel, song);
            scoreText = MusicShareKt.styleScorePercent(musicLevel, songScore);
            if ((dirtyFlags & 0x6L) != 0) {
                if (musicLevel != null) {
                    musicLevelLevel = musicLevel.getLevel();
                }
                scoreTvBg = MusicShareKt.getScoreTvBg(musicLevel);
                scoreTvColor = MusicShareKt.getScoreTvColor(musicLevel);
                shareScoreImage = MusicShareKt.getShareScoreImage(musicLevel);
                recordScoreBg = MusicShareKt.getRecordScoreBg(musicLevel);
            }
        }
        // placeholder is read only inside the 0x5 block below, so the 0 branch never reaches an
        // image loader.
        int placeholder;
        if ((dirtyFlags & 0x5L) != 0) {
            placeholder = R.mipmap.ic_launcher;
        } else {
            placeholder = 0;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // avatar loads the singer cover through loadImageSplit, userAvatar loads the account
            // head through loadImage, and durationText shows the formatted song name.
            ImageBindingAdapters.loadImageSplit(this.avatar, songSingerCoverUrl, placeholder);
            TextViewBindingAdapter.setText(this.subtitleText, songSingerName);
            ImageBindingAdapters.loadImage(this.userAvatar, accountHeadUrl, placeholder);
            TextViewBindingAdapter.setText(this.nickNameText, accountName);
            TextViewBindingAdapter.setText(this.durationText, songName);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.descriptionText, shareCopy);
            TextViewBindingAdapter.setText(this.scoreText, scoreText);
        }
        // coverImage gets recordScoreBg. countText gets scoreTvBg, scoreTvColor and the level
        // string, and timeText gets the same text colour.
        if ((dirtyFlags & 0x6L) != 0) {
            ImageBindingAdapters.setBackgroundRes((View) this.coverImage, recordScoreBg);
            ImageBindingAdapters.setBackgroundRes((View) this.countText, scoreTvBg);
            TextViewBindingAdapter.setText(this.countText, musicLevelLevel);
            ImageBindingAdapters.setTextColorRes(this.countText, scoreTvColor);
            ImageBindingAdapters.setImageRes(this.levelIcon, shareScoreImage);
            ImageBindingAdapters.setTextColorRes(this.timeText, scoreTvColor);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
