/*
 * Binds the game-over screen's views to a MelodyGameOverViewModel. It observes the view model's
 * top-player LiveData and copies that RankPlayer's rank, score, rob count, nickname and avatar URL
 * into four text views and a circular avatar image. Setters and LiveData callbacks only set bits
 * in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * object's lock, then writes the views. The constructor runs invalidateAll so the first pass
 * writes every view, even before a view model is set.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;
import tv.lorvenor.melody.gameover.viewmodel.MelodyGameOverViewModel;

public class GameOverBindingImpl extends ActivityMelodyGameOverBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps the layout ids of views that are only looked up, not bound, to binding-array slots
        // 6 to 16. Slots 0 to 5 are left for the root and the five bound views, which mapBindings
        // finds through their layout tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.melody_game_over_close, 6);
        sViewsWithIds.put(R.id.mid_guideline, 7);
        sViewsWithIds.put(R.id.melody_game_over_title, 8);
        sViewsWithIds.put(R.id.melody_game_over_personal, 9);
        sViewsWithIds.put(R.id.header_mid_guideline, 10);
        sViewsWithIds.put(R.id.header_13_guideline, 11);
        sViewsWithIds.put(R.id.header_23_guideline, 12);
        sViewsWithIds.put(R.id.melody_game_over_personal_signature, 13);
        sViewsWithIds.put(R.id.game_over_ranking_rv, 14);
        sViewsWithIds.put(R.id.game_over_restart, 15);
        sViewsWithIds.put(R.id.game_over_share, 16);
    }

    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout2;
    /**
     * Bit set of pending work: 0x1 means the top-player LiveData changed, 0x2 the view model was
     * replaced, and 0x4 a full invalidation. executeBindings adds 0x8 to 0x40 only to its local
     * copy, to record which avatar branch it took. The field starts at -1 (all bits set) and the
     * constructor's invalidateAll resets it to 4.
     */
    private long mDirtyFlags = -1L;

    public GameOverBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Allocates 17 slots, one for each entry in sViewsWithIds plus the root and the five
        // tagged views, and hands the filled array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private GameOverBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // The 1 is the number of observable fields this binding tracks; slot 0 is the top-player
        // LiveData registered in executeBindings.
        super(bindingComponent, root, 1
                , (android.support.v7.widget.RecyclerView) bindings[14]
                , (android.widget.TextView) bindings[15]
                , (android.widget.TextView) bindings[16]
                , (android.support.constraint.Guideline) bindings[11]
                , (android.support.constraint.Guideline) bindings[12]
                , (android.support.constraint.Guideline) bindings[10]
                , (android.widget.TextView) bindings[4]
                , (android.widget.ImageView) bindings[6]
                , (android.support.constraint.ConstraintLayout) bindings[9]
                , (de.hdodenhof.circleimageview.CircleImageView) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[5]
                , (android.widget.ImageView) bindings[8]
                , (android.support.constraint.Guideline) bindings[7]
        );
        this.rootLayout2 = (android.support.constraint.ConstraintLayout) bindings[0];
        // The layout tags only served mapBindings to locate these views, so they are cleared here.
        // setRootTag then stores this binding on the root view.
        this.rootLayout2.setTag(null);
        this.nameText.setTag(null);
        this.avatar.setTag(null);
        this.levelText.setTag(null);
        this.coinText.setTag(null);
        this.timeText.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to write every bound view, because flag 0x4 falls
        // inside the 0x7 mask checked there.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x4 alone already passes every 0x7 check and the
            // avatar branch bits are recomputed on each pass.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any remaining bit, including the initial -1, means executeBindings has not yet
            // consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Returns false for any id other than BR.viewModel, so a generic caller can tell the
        // variable is not part of this layout. An object that is not a MelodyGameOverViewModel,
        // passed under that id, makes the cast throw ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((MelodyGameOverViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable final MelodyGameOverViewModel viewModel) {
        // The field is written before the flag, so the next executeBindings, which reads
        // this.viewModel after taking the flags, sees the new model. notifyPropertyChanged then
        // informs listeners of the bindable property.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the LiveData registered through updateLiveDataRegistration(0, ...)
            // in executeBindings; there is no other slot, so every other id returns false.
            case 0 :
                return onRankPlayerChanged((android.arch.lifecycle.LiveData<tv.lorvenor.homeui.bean.melody.RankPlayer>) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onRankPlayerChanged(final android.arch.lifecycle.LiveData<tv.lorvenor.homeui.bean.melody.RankPlayer> topPlayerLiveData, final int fieldId) {
        // A new LiveData value arrives as BR._all. Only in that case is 0x1 set and true returned,
        // which lets the base class schedule a rebind.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are taken and cleared under the lock. A change that arrives while the
            // views are being written then sets fresh bits and triggers another pass instead of
            // being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String playerRobNumString = null;
        tv.lorvenor.homeui.bean.melody.Player player = null;
        int playerRobNum = 0;
        int rankPlayerRank = 0;
        java.lang.String playerUserInfoAvatarUrl = null;
        boolean playerUserInfoHdAvatarUrlNotNull = false;
        int defaultPortrait = 0;
        final tv.lorvenor.melody.gameover.viewmodel.MelodyGameOverViewModel viewModel = this.viewModel;
        android.arch.lifecycle.LiveData<tv.lorvenor.homeui.bean.melody.RankPlayer> viewModelTopPlayerLiveData = null;
        tv.lorvenor.homeui.bean.melody.RankPlayer viewModelTopPlayer = null;
        java.lang.String playerScoreString = null;
        int playerScore = 0;
        java.lang.String playerUserInfoNickName = null;
        tv.lorvenor.main.service.UserInfo playerUserInfo = null;
        java.lang.String playerUserInfoHdAvatarUrl = null;
        java.lang.String rankPlayerRankString = null;
        java.lang.String avatarImageUrl = null;

        // Any of the three causes re-reads the whole chain. Each link is null-checked, so with no
        // view model or no value the ints stay 0 and their texts become "0", while the nickname
        // stays null.
        if ((dirtyFlags & 0x7L) != 0) {
            defaultPortrait = tv.lorvenor.main.R.drawable.default_portrait;


            if (viewModel != null) {
                // read viewModel.topPlayerLiveData
                viewModelTopPlayerLiveData = viewModel.getTopPlayerLiveData();
            }
            // Re-points observer slot 0 at the current LiveData. This moves observation when the
            // view model changes and drops it when the LiveData is null.
            updateLiveDataRegistration(0, viewModelTopPlayerLiveData);


            if (viewModelTopPlayerLiveData != null) {
                // read viewModel.topPlayerLiveData.value
                viewModelTopPlayer = viewModelTopPlayerLiveData.getValue();
            }

            if (viewModelTopPlayer != null) {
                // read rankPlayer.rank
                rankPlayerRank = viewModelTopPlayer.getRank();
                // read rankPlayer.player
                player = viewModelTopPlayer.getPlayer();
            }

            // read String.valueOf(rankPlayer.rank)
            rankPlayerRankString = java.lang.String.valueOf(rankPlayerRank);
            if (player != null) {
                // read rankPlayer.player.score
                playerScore = player.getScore();
                // read rankPlayer.player.userInfo
                playerUserInfo = player.getUserInfo();
                // read rankPlayer.player.robNum
                playerRobNum = player.getRobNum();
            }

            // read String.valueOf(rankPlayer.player.score)
            playerScoreString = java.lang.String.valueOf(playerScore);
            // read String.valueOf(rankPlayer.player.robNum)
            playerRobNumString = java.lang.String.valueOf(playerRobNum);

            if (playerUserInfo != null) {
                // read userInfo.hdAvatarUrl
                playerUserInfoHdAvatarUrl = playerUserInfo.getHdAvatarUrl();
                // read userInfo.nickName
                playerUserInfoNickName = playerUserInfo.getNickName();
            }

            // read userInfo.hdAvatarUrl != null
            playerUserInfoHdAvatarUrlNotNull = (playerUserInfoHdAvatarUrl) != (null);
            // 0x40 records that the HD URL will be used; 0x20 enables the next block, which is
            // needed only to find the fallback URL.
            if ((dirtyFlags & 0x7L) != 0) {
                if (playerUserInfoHdAvatarUrlNotNull) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
        }
        // only needed when hdAvatarUrl is null
        if ((dirtyFlags & 0x20L) != 0) {

            // Re-reads the same chain as above, because avatarUrl is fetched only in this branch.
            // The repeated registration keeps slot 0 on the same LiveData.
            if (viewModel != null) {
                // read viewModel.topPlayerLiveData
                viewModelTopPlayerLiveData = viewModel.getTopPlayerLiveData();
            }
            updateLiveDataRegistration(0, viewModelTopPlayerLiveData);

            if (viewModelTopPlayerLiveData != null) {
                // read viewModel.topPlayerLiveData.value
                viewModelTopPlayer = viewModelTopPlayerLiveData.getValue();
            }

            if (viewModelTopPlayer != null) {
                // read rankPlayer.player
                player = viewModelTopPlayer.getPlayer();
            }

            if (player != null) {
                // read rankPlayer.player.userInfo
                playerUserInfo = player.getUserInfo();
            }

            if (playerUserInfo != null) {
                // read userInfo.avatarUrl
                playerUserInfoAvatarUrl = playerUserInfo.getAvatarUrl();
            }

            // read userInfo.avatarUrl != null
            boolean playerUserInfoAvatarUrlNotNull = (playerUserInfoAvatarUrl) != (null);
            if ((dirtyFlags & 0x20L) != 0) {
                if (playerUserInfoAvatarUrlNotNull) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            // read userInfo.avatarUrl != null ? userInfo.avatarUrl : ""
            avatarImageUrl = (playerUserInfoAvatarUrlNotNull) ? (playerUserInfoAvatarUrl) : ("");
        }
        // Worked example: with hdAvatarUrl null and avatarUrl "a.png" the result is "a.png"; with
        // both null it is "". When hdAvatarUrl is "h.png" it wins over any avatarUrl.
        if ((dirtyFlags & 0x7L) != 0) {
            // read userInfo.hdAvatarUrl != null ? userInfo.hdAvatarUrl : userInfo.avatarUrl
            avatarImageUrl = (playerUserInfoHdAvatarUrlNotNull) ? (playerUserInfoHdAvatarUrl) : (avatarImageUrl);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // All five views are written together whenever bit 0x1, 0x2 or 0x4 was set. The texts
            // are, in turn, the rob count, nickname, rank and score, each null-safe as traced
            // above.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, playerRobNumString);
            // default_portrait is passed along with the chosen URL, which is "" when neither URL
            // is present.
            tv.lorvenor.main.binding.ImageBindingAdapter.loadImage(this.avatar, avatarImageUrl, defaultPortrait);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.levelText, playerUserInfoNickName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.coinText, rankPlayerRankString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, playerScoreString);
        }
    }

}
