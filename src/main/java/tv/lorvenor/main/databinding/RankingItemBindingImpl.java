/*
 * Binds one ranking row to a Ranking value. It shows the nickname, rank and score as text, and
 * loads the avatar URL through the image adapter, preferring the HD URL. It observes nothing, so
 * only setRanking or invalidateAll mark it dirty. executeBindings then reads the Ranking
 * null-safely and writes all four views. Field changes inside a Ranking that is already set do not
 * appear until setRanking is called again.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import tv.lorvenor.main.BR;
import tv.lorvenor.melody.ranking.bean.Ranking;

public class RankingItemBindingImpl extends AbstractRankingItemBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Null because every bound view is located by its layout tag; the root and the four views
        // fill all five slots.
        sViewsWithIds = null;
    }

    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    /**
     * Bits: 0x1 means the ranking was replaced and 0x2 a full invalidation, with mask 0x3 covering
     * either. Bits 0x4 to 0x20 are set only in executeBindings' local copy, to record avatar
     * branches.
     */
    private long mDirtyFlags = -1L;

    public RankingItemBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private RankingItemBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Zero observable fields, because the Ranking is held as a plain object. As a result,
        // onFieldChange never has a slot to handle.
        super(bindingComponent, root, 0
                , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[3]
        );
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatar.setTag(null);
        this.name.setTag(null);
        this.score.setTag(null);
        this.rank.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 passes the 0x3 mask, so the first pass writes every view.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Returns false for any id other than BR.ranking, so a generic caller can tell the
        // variable is not part of this layout.
        if (BR.ranking == variableId) {
            setRanking((Ranking) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setRanking(@Nullable final Ranking ranking) {
        // The field is set before the flag, so the next pass reads the new value. Setting the same
        // object again still forces a rebind, and that is the only way in-place edits reach the
        // views.
        this.ranking = ranking;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.ranking);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Always false, because no observable field is registered.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock, so a setRanking call during the pass queues
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String userInfoAvatarUrl = null;
        java.lang.String userInfoNickName = null;
        java.lang.String userInfoHdAvatarUrl = null;
        java.lang.String rankingRankString = null;
        java.lang.String rankingScoreString = null;
        boolean userInfoHdAvatarUrlNotNull = false;
        int defaultPortrait = 0;
        tv.lorvenor.melody.ranking.bean.Ranking ranking = this.ranking;
        tv.lorvenor.main.service.UserInfo userInfo = null;
        int rankingRank = 0;
        int rankingScore = 0;

        java.lang.String avatarImageUrl = null;

        // Example: with a null Ranking, rank and score stay 0 and show "0", the nickname is null,
        // and both URLs are null, so the avatar URL ends up as the empty string.
        if ((dirtyFlags & 0x3L) != 0) {
            defaultPortrait = tv.lorvenor.main.R.drawable.default_portrait;
            if (ranking != null) {
                // read ranking.userInfo
                userInfo = ranking.getUserInfo();
                // read ranking.rank
                rankingRank = ranking.getRank();
                // read ranking.score
                rankingScore = ranking.getScore();
            }
            if (userInfo != null) {
                // read userInfo.nickName
                userInfoNickName = userInfo.getNickName();
                // read userInfo.hdAvatarUrl
                userInfoHdAvatarUrl = userInfo.getHdAvatarUrl();
            }

            // read String.valueOf(ranking.rank)
            rankingRankString = java.lang.String.valueOf(rankingRank);
            // read String.valueOf(ranking.score)
            rankingScoreString = java.lang.String.valueOf(rankingScore);
            // read userInfo.hdAvatarUrl != null
            userInfoHdAvatarUrlNotNull = (userInfoHdAvatarUrl) != (null);
            if ((dirtyFlags & 0x3L) != 0) {
                if (userInfoHdAvatarUrlNotNull) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
        }
        // only needed when hdAvatarUrl is null
        if ((dirtyFlags & 0x10L) != 0) {
            // Reached only when hdAvatarUrl was null, so the plain avatarUrl is read just for the
            // fallback.
            if (ranking != null) {
                // read ranking.userInfo
                userInfo = ranking.getUserInfo();
            }
            if (userInfo != null) {
                // read userInfo.avatarUrl
                userInfoAvatarUrl = userInfo.getAvatarUrl();
            }

            // read userInfo.avatarUrl != null
            boolean userInfoAvatarUrlNotNull = false;
            if (userInfoAvatarUrl != null) {
                userInfoAvatarUrlNotNull = true;
            }
            if ((dirtyFlags & 0x10L) != 0) {
                if (userInfoAvatarUrlNotNull) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            // read userInfo.avatarUrl != null ? userInfo.avatarUrl : ""
            avatarImageUrl = (userInfoAvatarUrlNotNull) ? (userInfoAvatarUrl) : ("");
        }
        // The HD URL wins when present. Otherwise the fallback from the block above is used, which
        // is "" if avatarUrl was also null.
        if ((dirtyFlags & 0x3L) != 0) {
            // read userInfo.hdAvatarUrl != null ? userInfo.hdAvatarUrl : userInfo.avatarUrl
            avatarImageUrl = (userInfoHdAvatarUrlNotNull) ? (userInfoHdAvatarUrl) : (avatarImageUrl);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // default_portrait goes to loadImage with the URL. The three texts receive the
            // nickname and the decimal strings of rank and score computed above.
            tv.lorvenor.main.binding.ImageBindingAdapter.loadImage(this.avatar, avatarImageUrl, defaultPortrait);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, userInfoNickName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.score, rankingRankString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.rank, rankingScoreString);
        }
    }

}
