/*
 * Binds one RankPlayer to its row, showing rank, score, rob count and nickname as text and loading
 * an avatar URL with a default portrait resource. Setting the player or calling invalidateAll
 * marks bits in mDirtyFlags under a lock and requests a rebind. executeBindings later snapshots
 * and clears those bits, walks rankPlayer to player to userInfo with a null check at each step,
 * and writes all five bound views together. The views are located once in the constructor through
 * mapBindings.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import tv.lorvenor.homeui.bean.melody.RankPlayer;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;
import tv.lorvenor.main.binding.ImageBindingAdapter;

public class RankPlayerBindingImpl extends AbstractRankPlayerBinding {
  /**
   * The layout has no included layouts, so mapBindings receives null here.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps views that have an id but no binding expression to their slots in the bindings array.
   * Slots 6 to 9 are filled from this map, and slots 0 to 5 from the layout's binding tags.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.ranking_crown, 6);
    sViewsWithIds.put(R.id.game_over_answer_count, 7);
    sViewsWithIds.put(R.id.segmentation, 8);
    sViewsWithIds.put(R.id.game_over_success_count, 9);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  public RankPlayerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks root and returns a 10-slot array laid out as sViewsWithIds and the
    // layout's tags describe.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private RankPlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // localFieldCount is 0, so nothing observable is tracked. Slots must match the layout: 7
    // answer count, 4 rob number, 9 success count, 5 score, 2 avatar, 6 crown, 3 nickname, 1 rank,
    // 8 segmentation.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[5]
        , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[8]
        );
    // Only the views fed by a binding expression have their tag reset. The id-only views from
    // sViewsWithIds are left as they are.
    this.robNum.setTag(null);
    this.score.setTag(null);
    this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.avatar.setTag(null);
    this.nickName.setTag(null);
    this.rank.setTag(null);
    // Stores this binding on the root view so it can be looked up from that view later.
    setRootTag(root);
    // Marks everything dirty so the first pass fills the views before any player is set. With a
    // null player the rank, score and rob texts show "0" and the nickname is null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // This assigns rather than ORs, because 0x2 is the "redraw everything" bit and
      // executeBindings treats it like a player change through mask 0x3.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True from a setter or invalidateAll call until the next executeBindings clears the bits.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Only BR.rankPlayer is known here, and any other id returns false without changing state. A
      // value of the wrong type for this id throws ClassCastException at the cast.
      if (BR.rankPlayer == variableId) {
        setRankPlayer((RankPlayer) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  public void setRankPlayer(@Nullable RankPlayer rankPlayer) {
    this.rankPlayer = rankPlayer;
    // The lock guards mDirtyFlags, which executeBindings reads and clears. ORing keeps bits
    // already set by other calls pending.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Listeners hear of the property change right away, but the views only change once
    // executeBindings runs after requestRebind.
    notifyPropertyChanged(BR.rankPlayer);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No field is observed (localFieldCount is 0), so field changes never cause a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Snapshotting and clearing under the lock means a setter that runs during binding sets fresh
    // bits and schedules another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // The field is read once, so the whole pass uses one player even if it is replaced meanwhile.
    tv.lorvenor.homeui.bean.melody.RankPlayer rankPlayer = this.rankPlayer;
    java.lang.String rankPlayerPlayerUserInfoHdAvatarUrl = null;
    int rankPlayerPlayerScore = 0;
    int rankPlayerRank = 0;
    boolean rankPlayerPlayerUserInfoHdAvatarUrlJavaLangObjectNull = false;
    java.lang.String rankPlayerPlayerUserInfoAvatarUrl = null;
    int rankPlayerPlayerRobNum = 0;
    tv.lorvenor.homeui.bean.melody.Player rankPlayerPlayer = null;
    int rankPlayerPlayerUserInfoAvatarUrlDrawableDefaultPortrait = 0;
    java.lang.String rankPlayerPlayerScoreJavaLangString = null;
    java.lang.String rankPlayerPlayerUserInfoNickName = null;
    java.lang.String rankPlayerPlayerRobNumJavaLangString = null;
    boolean rankPlayerPlayerUserInfoAvatarUrlJavaLangObjectNull = false;
    tv.lorvenor.main.service.UserInfo rankPlayerPlayerUserInfo = null;
    java.lang.String androidDatabindingAdapterBindingAdaptersViewDataBindingIsNullUtilRankPlayerPlayerUserInfoAvatarUrl = null;
    java.lang.String rankPlayerRankJavaLangString = null;
    java.lang.String androidDatabindingAdapterBindingAdaptersViewDataBindingIsNullUtilRankPlayerPlayerUserInfoAvatarUrl1 = null;

    // Mask 0x3 means the player was set (0x1) or everything was invalidated (0x2). A missing link
    // leaves the defaults: a null rankPlayer yields "0" for rank, score and rob count and a null
    // nickname, while a null player still shows the real rank.
    if ((dirtyFlags & 0x3L) != 0) {

                    // read DrawableRes.default_portrait
                    rankPlayerPlayerUserInfoAvatarUrlDrawableDefaultPortrait = tv.lorvenor.main.R.drawable.default_portrait;
        if (rankPlayer != null) {
          // read rankPlayer.player
          rankPlayerPlayer = rankPlayer.getPlayer();
          // read rankPlayer.rank
          rankPlayerRank = rankPlayer.getRank();
        }


        if (rankPlayerPlayer != null) {
          // read rankPlayer.player.score
          rankPlayerPlayerScore = rankPlayerPlayer.getScore();
          // read rankPlayer.player.userInfo
          rankPlayerPlayerUserInfo = rankPlayerPlayer.getUserInfo();
          // read rankPlayer.player.robNum
          rankPlayerPlayerRobNum = rankPlayerPlayer.getRobNum();
        }

        // read String.valueOf(rankPlayer.rank)
        rankPlayerRankJavaLangString = String.valueOf(rankPlayerRank);
        // read String.valueOf(rankPlayer.player.score)
        rankPlayerPlayerScoreJavaLangString = String.valueOf(rankPlayerPlayerScore);
        // read String.valueOf(rankPlayer.player.robNum)
        rankPlayerPlayerRobNumJavaLangString = String.valueOf(rankPlayerPlayerRobNum);


        if (rankPlayerPlayerUserInfo != null) {
          // read rankPlayer.player.userInfo.nickName
          rankPlayerPlayerUserInfoNickName = rankPlayerPlayerUserInfo.getNickName();
          // read rankPlayer.player.userInfo.hdAvatarUrl
          rankPlayerPlayerUserInfoHdAvatarUrl = rankPlayerPlayerUserInfo.getHdAvatarUrl();
        }


        // read (rankPlayer.player.userInfo.hdAvatarUrl) != (null)
        rankPlayerPlayerUserInfoHdAvatarUrlJavaLangObjectNull = (rankPlayerPlayerUserInfoHdAvatarUrl) != (null);
        // Records the avatar branch in the local flags: 0x20 when hdAvatarUrl is present, and 0x10
        // when it is missing and the plain avatarUrl has to be read.
        if((dirtyFlags & 0x3L) != 0) {
          if(rankPlayerPlayerUserInfoHdAvatarUrlJavaLangObjectNull) {
                dirtyFlags |= 0x20L;
          }
          else {
                dirtyFlags |= 0x10L;
          }
        }
      }

        // Runs only when hdAvatarUrl was null. It walks the chain again to fetch avatarUrl and
        // falls back to "" when that is also null.
        if ((dirtyFlags & 0x10L) != 0) {

                if (rankPlayer != null) {
                    // read rankPlayer.player
                    rankPlayerPlayer = rankPlayer.getPlayer();
                }


                if (rankPlayerPlayer != null) {
                    // read rankPlayer.player.userInfo
                    rankPlayerPlayerUserInfo = rankPlayerPlayer.getUserInfo();
                }


                if (rankPlayerPlayerUserInfo != null) {
                    // read rankPlayer.player.userInfo.avatarUrl
                    rankPlayerPlayerUserInfoAvatarUrl = rankPlayerPlayerUserInfo.getAvatarUrl();
                }


                // read (rankPlayer.player.userInfo.avatarUrl) != (null)
                rankPlayerPlayerUserInfoAvatarUrlJavaLangObjectNull = (rankPlayerPlayerUserInfoAvatarUrl) != (null);
            if((dirtyFlags & 0x10L) != 0) {
              if(rankPlayerPlayerUserInfoAvatarUrlJavaLangObjectNull) {
                    dirtyFlags |= 0x8L;
              }
              else {
                    dirtyFlags |= 0x4L;
              }
            }


                // read (rankPlayer.player.userInfo.avatarUrl) != (null) ? (rankPlayer.player.userInfo.avatarUrl) : ("")
                androidDatabindingAdapterBindingAdaptersViewDataBindingIsNullUtilRankPlayerPlayerUserInfoAvatarUrl = ((rankPlayerPlayerUserInfoAvatarUrlJavaLangObjectNull) ? (rankPlayerPlayerUserInfoAvatarUrl) : (""));
        }


        // The final URL is hdAvatarUrl if non-null, else avatarUrl, else "". For example, hd null
        // and plain "a.png" give "a.png", and both null give "", so loadImage never receives a
        // null URL from this pass.
        if ((dirtyFlags & 0x3L) != 0) {

                // read (rankPlayer.player.userInfo.hdAvatarUrl) != (null) ? (rankPlayer.player.userInfo.hdAvatarUrl) : ((rankPlayer.player.userInfo.avatarUrl) != (null) ? (rankPlayer.player.userInfo.avatarUrl) : "")
                androidDatabindingAdapterBindingAdaptersViewDataBindingIsNullUtilRankPlayerPlayerUserInfoAvatarUrl1 = ((rankPlayerPlayerUserInfoHdAvatarUrlJavaLangObjectNull) ? (rankPlayerPlayerUserInfoHdAvatarUrl) : (androidDatabindingAdapterBindingAdaptersViewDataBindingIsNullUtilRankPlayerPlayerUserInfoAvatarUrl));
        }
    // All five bound views are rewritten together on any change. Answer count, success count,
    // crown and segmentation are never written here.
    if ((dirtyFlags & 0x3L) != 0) {

        TextViewBindingAdapter.setText(this.robNum, rankPlayerPlayerRobNumJavaLangString);
        TextViewBindingAdapter.setText(this.score, rankPlayerPlayerScoreJavaLangString);
        // Hands the resolved URL and the default_portrait drawable id to the app's loadImage
        // adapter.
        ImageBindingAdapter.loadImage(this.avatar, androidDatabindingAdapterBindingAdaptersViewDataBindingIsNullUtilRankPlayerPlayerUserInfoAvatarUrl1, rankPlayerPlayerUserInfoAvatarUrlDrawableDefaultPortrait);
        TextViewBindingAdapter.setText(this.nickName, rankPlayerPlayerUserInfoNickName);
        TextViewBindingAdapter.setText(this.rank, rankPlayerRankJavaLangString);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
