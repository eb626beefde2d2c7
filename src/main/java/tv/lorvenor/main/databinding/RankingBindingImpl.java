/*
 * Binds a three-place podium from three independent Ranking objects. Each setter ORs its own bit
 * into mDirtyFlags (first 0x1, second 0x2, third 0x4), invalidateAll sets 0x8, and each then
 * requests a rebind. executeBindings recomputes and redraws only the places whose own bit, or 0x8,
 * is set. For each place it reads score, nickname and an avatar URL, preferring hdAvatarUrl, then
 * avatarUrl, then "", and sets the visibility of that place's views from whether its Ranking is
 * null. Extra bits derived during the pass pick the avatar fallback branch and live only in the
 * local copy of the flags.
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
import android.widget.ImageView;

import tv.lorvenor.binding.VisibilityAdapter;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;
import tv.lorvenor.main.binding.ImageBindingAdapter;
import tv.lorvenor.main.service.UserInfo;
import tv.lorvenor.melody.ranking.bean.Ranking;

public class RankingBindingImpl extends AbstractRankingBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Background and guideline have ids but no expressions, so they fill slots 18 and 19 of the
    // 20-slot bindings array.
    sViewsWithIds.put(R.id.melody_ranking_bg, 18);
    sViewsWithIds.put(R.id.mid_guideline, 19);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  /**
   * These image views have no public field and are held only to toggle their visibility. Slots 2,
   * 3 and 4 follow second place, slot 9 third place and slot 14 first place.
   */
  @NonNull
  private final ImageView mboundView2;
  @NonNull
  private final ImageView mboundView3;
  @NonNull
  private final ImageView mboundView4;
  @NonNull
  private final ImageView mboundView9;
  @NonNull
  private final ImageView mboundView14;

  public RankingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings returns 20 slots: 0 to 17 come from layout binding tags, and 18 and 19 from
    // sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }
  private RankingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots by place. Second: avatar 1, nickname 5, crown 6, score 7. Third: avatar 8, nickname
    // 10, crown 11, score 12. First: avatar 13, nickname 15, crown 16, score 17.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[6]
        , (android.view.View) bindings[18]
        , (android.support.constraint.Guideline) bindings[19]
        , (de.hdodenhof.circleimageview.CircleImageView) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[7]
        , (de.hdodenhof.circleimageview.CircleImageView) bindings[8]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[12]
        , (de.hdodenhof.circleimageview.CircleImageView) bindings[13]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[17]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.ImageView) bindings[16]
        );
    // Every expression-bound view has its tag reset. The background and guideline, found by id,
    // are left alone.
    this.secondCrown.setTag(null);
    this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView14 = (android.widget.ImageView) bindings[14];
    this.mboundView14.setTag(null);
    this.mboundView2 = (android.widget.ImageView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (android.widget.ImageView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (android.widget.ImageView) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView9 = (android.widget.ImageView) bindings[9];
    this.mboundView9.setTag(null);
    this.secondAvatar.setTag(null);
    this.secondNickName.setTag(null);
    this.secondScore.setTag(null);
    this.thirdAvatar.setTag(null);
    this.thirdNickName.setTag(null);
    this.thirdScore.setTag(null);
    this.firstAvatar.setTag(null);
    this.firstNickName.setTag(null);
    this.firstScore.setTag(null);
    this.thirdCrown.setTag(null);
    this.firstCrown.setTag(null);
    setRootTag(root);
    // The first pass paints all three places along the null-ranking path: score "0", a null
    // nickname, an avatar URL of "", and visibility computed from false.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x8 alone reaches all three places, because masks 0x9, 0xa and 0xc each include it.
      mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any pending bit counts, whether it belongs to one place or is the global one.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Dispatches by BR id to the matching setter, and unknown ids return false. A non-Ranking
      // value for a known id fails at the cast.
      if (BR.firstRanking == variableId) {
        setFirstRanking((Ranking) variable);
      }
      else if (BR.secondRanking == variableId) {
        setSecondRanking((Ranking) variable);
      }
      else if (BR.thirdRanking == variableId) {
        setThirdRanking((Ranking) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setFirstRanking(@Nullable Ranking firstRanking) {
    this.firstRanking = firstRanking;
    synchronized(this) {
      // Bit 0x1 marks only first place. Bits ORed in by the other setters stay pending, so several
      // setters called before binding can be handled in one executeBindings pass.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.firstRanking);
    super.requestRebind();
  }

  @Override
  public void setSecondRanking(@Nullable Ranking secondRanking) {
    this.secondRanking = secondRanking;
    synchronized(this) {
      // Second place's bit, which leaves first and third untouched.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.secondRanking);
    super.requestRebind();
  }

  @Override
  public void setThirdRanking(@Nullable Ranking thirdRanking) {
    this.thirdRanking = thirdRanking;
    synchronized(this) {
      // Third place's bit, which leaves first and second untouched.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.thirdRanking);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing observable is registered, so field changes never trigger a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Snapshot and clear under the lock, so setters that run during the pass set new bits and
    // schedule another pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Each field is read once so that every place keeps one Ranking for the whole pass.
    Ranking firstRanking = this.firstRanking;
    Ranking secondRanking = this.secondRanking;
    Ranking thirdRanking = this.thirdRanking;
    // The locals start at the null-ranking values (false, 0, null) and keep them for any place
    // whose block is skipped.
    boolean firstRankingIsNotNull = false;
    int firstRankingScore = 0;
    UserInfo firstRankingUserInfo = null;
    String firstRankingScoreJavaLangString = null;
    String firstRankingUserInfoNickName = null;
    String firstRankingUserInfoHdAvatarUrl = null;
    boolean firstRankingUserInfoHdAvatarUrlIsNotNull = false;
    String firstRankingUserInfoAvatarUrl = null;
    boolean firstRankingUserInfoAvatarUrlIsNotNull = false;
    String firstRankingAvatar = null;
    boolean secondRankingIsNotNull = false;
    int secondRankingScore = 0;
    UserInfo secondRankingUserInfo = null;
    String secondRankingScoreJavaLangString = null;
    String secondRankingUserInfoNickName = null;
    String secondRankingUserInfoHdAvatarUrl = null;
    boolean secondRankingUserInfoHdAvatarUrlIsNotNull = false;
    String secondRankingUserInfoAvatarUrl = null;
    boolean secondRankingUserInfoAvatarUrlIsNotNull = false;
    String secondRankingAvatar = null;
    boolean thirdRankingIsNotNull = false;
    int thirdRankingScore = 0;
    UserInfo thirdRankingUserInfo = null;
    String thirdRankingScoreJavaLangString = null;
    String thirdRankingUserInfoNickName = null;
    String thirdRankingUserInfoHdAvatarUrl = null;
    boolean thirdRankingUserInfoHdAvatarUrlIsNotNull = false;
    String thirdRankingUserInfoAvatarUrl = null;
    boolean thirdRankingUserInfoAvatarUrlIsNotNull = false;
    String thirdRankingAvatar = null;
    int defaultPortrait = 0;

    // First place, taken when 0x1 or 0x8 is set. A null ranking leaves the score at 0 (shown as
    // "0"), the nickname null and the hd URL null.
    if ((dirtyFlags & 0x9L) != 0) {
        // read (firstRanking) != (null)
        firstRankingIsNotNull = (firstRanking) != (null);
        if (firstRanking != null) {
          // read firstRanking.score
          firstRankingScore = firstRanking.getScore();
          // read firstRanking.userInfo
          firstRankingUserInfo = firstRanking.getUserInfo();
        }
        // read String.valueOf(firstRanking.score)
        firstRankingScoreJavaLangString = String.valueOf(firstRankingScore);
        if (firstRankingUserInfo != null) {
          // read firstRanking.userInfo.nickName
          firstRankingUserInfoNickName = firstRankingUserInfo.getNickName();
          // read firstRanking.userInfo.hdAvatarUrl
          firstRankingUserInfoHdAvatarUrl = firstRankingUserInfo.getHdAvatarUrl();
        }
        // read (firstRanking.userInfo.hdAvatarUrl) != (null)
        firstRankingUserInfoHdAvatarUrlIsNotNull = (firstRankingUserInfoHdAvatarUrl) != (null);
        // Branch bit for first place's avatar: 0x8000 when hdAvatarUrl exists, and 0x4000 when
        // avatarUrl must be read.
        if((dirtyFlags & 0x9L) != 0) {
          if(firstRankingUserInfoHdAvatarUrlIsNotNull) {
                dirtyFlags |= 0x8000L;
          }
          else {
                dirtyFlags |= 0x4000L;
          }
        }
    }
    // The default portrait resource id is needed whenever any place redraws (mask 0xf).
    if ((dirtyFlags & 0xfL) != 0) {
        // read DrawableRes.default_portrait
        defaultPortrait = R.drawable.default_portrait;
    }
    // Second place, mask 0xa (0x2 or 0x8). It does the same reads as first place, with branch bits
    // 0x80 for hd present and 0x40 for hd missing.
    if ((dirtyFlags & 0xaL) != 0) {
        if (secondRanking != null) {
          // read secondRanking.score
          secondRankingScore = secondRanking.getScore();
          // read secondRanking.userInfo
          secondRankingUserInfo = secondRanking.getUserInfo();
        }
        // read (secondRanking) != (null)
        secondRankingIsNotNull = (secondRanking) != (null);
        // read String.valueOf(secondRanking.score)
        secondRankingScoreJavaLangString = String.valueOf(secondRankingScore);
        if (secondRankingUserInfo != null) {
          // read secondRanking.userInfo.nickName
          secondRankingUserInfoNickName = secondRankingUserInfo.getNickName();
          // read secondRanking.userInfo.hdAvatarUrl
          secondRankingUserInfoHdAvatarUrl = secondRankingUserInfo.getHdAvatarUrl();
        }
        // read (secondRanking.userInfo.hdAvatarUrl) != (null)
        secondRankingUserInfoHdAvatarUrlIsNotNull = (secondRankingUserInfoHdAvatarUrl) != (null);
        if((dirtyFlags & 0xaL) != 0) {
          if(secondRankingUserInfoHdAvatarUrlIsNotNull) {
                dirtyFlags |= 0x80L;
          }
          else {
                dirtyFlags |= 0x40L;
          }
        }
    }
    // Third place, mask 0xc, with branch bits 0x2000 for hd present and 0x1000 for hd missing.
    if ((dirtyFlags & 0xcL) != 0) {
        // read (thirdRanking) != (null)
        thirdRankingIsNotNull = (thirdRanking) != (null);
        if (thirdRanking != null) {
          // read thirdRanking.userInfo
          thirdRankingUserInfo = thirdRanking.getUserInfo();
          // read thirdRanking.score
          thirdRankingScore = thirdRanking.getScore();
        }
        if (thirdRankingUserInfo != null) {
          // read thirdRanking.userInfo.hdAvatarUrl
          thirdRankingUserInfoHdAvatarUrl = thirdRankingUserInfo.getHdAvatarUrl();
          // read thirdRanking.userInfo.nickName
          thirdRankingUserInfoNickName = thirdRankingUserInfo.getNickName();
        }
        // read String.valueOf(thirdRanking.score)
        thirdRankingScoreJavaLangString = String.valueOf(thirdRankingScore);
        // read (thirdRanking.userInfo.hdAvatarUrl) != (null)
        thirdRankingUserInfoHdAvatarUrlIsNotNull = (thirdRankingUserInfoHdAvatarUrl) != (null);
        if((dirtyFlags & 0xcL) != 0) {
          if(thirdRankingUserInfoHdAvatarUrlIsNotNull) {
                dirtyFlags |= 0x2000L;
          }
          else {
                dirtyFlags |= 0x1000L;
          }
        }
    }

    // This second stage runs only for a place whose hd URL was null. It walks ranking to userInfo
    // again to read avatarUrl and records whether that exists: for first place, 0x200 when present
    // and 0x100 when missing.
    if ((dirtyFlags & 0x4000L) != 0) {
        if (firstRanking != null) {
          // read firstRanking.userInfo
          firstRankingUserInfo = firstRanking.getUserInfo();
        }
        if (firstRankingUserInfo != null) {
          // read firstRanking.userInfo.avatarUrl
          firstRankingUserInfoAvatarUrl = firstRankingUserInfo.getAvatarUrl();
        }
        // read (firstRanking.userInfo.avatarUrl) != (null)
        firstRankingUserInfoAvatarUrlIsNotNull = (firstRankingUserInfoAvatarUrl) != (null);
        if((dirtyFlags & 0x4000L) != 0) {
          if(firstRankingUserInfoAvatarUrlIsNotNull) {
                dirtyFlags |= 0x200L;
          }
          else {
                dirtyFlags |= 0x100L;
          }
        }
    }
    // The same stage for second place: 0x800 when avatarUrl is present, 0x400 when missing.
    if ((dirtyFlags & 0x40L) != 0) {
        if (secondRanking != null) {
          // read secondRanking.userInfo
          secondRankingUserInfo = secondRanking.getUserInfo();
        }
        if (secondRankingUserInfo != null) {
          // read secondRanking.userInfo.avatarUrl
          secondRankingUserInfoAvatarUrl = secondRankingUserInfo.getAvatarUrl();
        }
        // read (secondRanking.userInfo.avatarUrl) != (null)
        secondRankingUserInfoAvatarUrlIsNotNull = (secondRankingUserInfoAvatarUrl) != (null);
        if((dirtyFlags & 0x40L) != 0) {
          if(secondRankingUserInfoAvatarUrlIsNotNull) {
                dirtyFlags |= 0x800L;
          }
          else {
                dirtyFlags |= 0x400L;
          }
        }
    }
    // The same stage for third place: 0x20 when avatarUrl is present, 0x10 when missing.
    if ((dirtyFlags & 0x1000L) != 0) {
        if (thirdRanking != null) {
          // read thirdRanking.userInfo
          thirdRankingUserInfo = thirdRanking.getUserInfo();
        }
        if (thirdRankingUserInfo != null) {
          // read thirdRanking.userInfo.avatarUrl
          thirdRankingUserInfoAvatarUrl = thirdRankingUserInfo.getAvatarUrl();
        }
        // read (thirdRanking.userInfo.avatarUrl) != (null)
        thirdRankingUserInfoAvatarUrlIsNotNull = (thirdRankingUserInfoAvatarUrl) != (null);
        if((dirtyFlags & 0x1000L) != 0) {
          if(thirdRankingUserInfoAvatarUrlIsNotNull) {
                dirtyFlags |= 0x20L;
          }
          else {
                dirtyFlags |= 0x10L;
          }
        }
    }

    // a missing plain avatar url falls back to ""
    if ((dirtyFlags & 0x1000L) != 0) {
        if (!thirdRankingUserInfoAvatarUrlIsNotNull) {
          thirdRankingUserInfoAvatarUrl = "";
        }
    } else {
        // Outside the missing-hd branch the plain URL is never consulted, so it stays null.
        thirdRankingUserInfoAvatarUrl = null;
    }
    if ((dirtyFlags & 0x4000L) != 0) {
        if (!firstRankingUserInfoAvatarUrlIsNotNull) {
          firstRankingUserInfoAvatarUrl = "";
        }
    } else {
        firstRankingUserInfoAvatarUrl = null;
    }
    if ((dirtyFlags & 0x40L) != 0) {
        if (!secondRankingUserInfoAvatarUrlIsNotNull) {
          secondRankingUserInfoAvatarUrl = "";
        }
    } else {
        secondRankingUserInfoAvatarUrl = null;
    }

    // the hd avatar url is preferred over the plain one
    if ((dirtyFlags & 0xaL) != 0) {
        // Example: second place with hdAvatarUrl and avatarUrl both null takes 0x40 and then
        // 0x400, so secondRankingAvatar becomes "". With hdAvatarUrl "h" it becomes "h" and
        // avatarUrl is never read.
        secondRankingAvatar = secondRankingUserInfoHdAvatarUrlIsNotNull ? secondRankingUserInfoHdAvatarUrl : secondRankingUserInfoAvatarUrl;
    }
    if ((dirtyFlags & 0xcL) != 0) {
        thirdRankingAvatar = thirdRankingUserInfoHdAvatarUrlIsNotNull ? thirdRankingUserInfoHdAvatarUrl : thirdRankingUserInfoAvatarUrl;
    }
    // These selections rely on the fallback blocks above having run first, because the plain URL
    // is only filled in there.
    if ((dirtyFlags & 0x9L) != 0) {
        firstRankingAvatar = firstRankingUserInfoHdAvatarUrlIsNotNull ? firstRankingUserInfoHdAvatarUrl : firstRankingUserInfoAvatarUrl;
    }

    // Redraws second place. Every one of its views, including slots 2 to 4, takes its visibility
    // from secondRankingIsNotNull, and the avatar, nickname and score are rewritten even when the
    // place is empty.
    if ((dirtyFlags & 0xaL) != 0) {

        this.secondCrown.setVisibility(VisibilityAdapter.toVisibility(secondRankingIsNotNull));
        this.mboundView2.setVisibility(VisibilityAdapter.toVisibility(secondRankingIsNotNull));
        this.mboundView3.setVisibility(VisibilityAdapter.toVisibility(secondRankingIsNotNull));
        this.mboundView4.setVisibility(VisibilityAdapter.toVisibility(secondRankingIsNotNull));
        this.secondAvatar.setVisibility(VisibilityAdapter.toVisibility(secondRankingIsNotNull));
        // The URL here is never null, and at worst it is "".
        ImageBindingAdapter.loadImage(this.secondAvatar, secondRankingAvatar, defaultPortrait);
        TextViewBindingAdapter.setText(this.secondNickName, secondRankingUserInfoNickName);
        this.secondNickName.setVisibility(VisibilityAdapter.toVisibility(secondRankingIsNotNull));
        TextViewBindingAdapter.setText(this.secondScore, secondRankingScoreJavaLangString);
        this.secondScore.setVisibility(VisibilityAdapter.toVisibility(secondRankingIsNotNull));
    }
    // Redraws first place under mask 0x9. Its extra image view is slot 14.
    if ((dirtyFlags & 0x9L) != 0) {

        this.mboundView14.setVisibility(VisibilityAdapter.toVisibility(firstRankingIsNotNull));
        this.firstAvatar.setVisibility(VisibilityAdapter.toVisibility(firstRankingIsNotNull));
        ImageBindingAdapter.loadImage(this.firstAvatar, firstRankingAvatar, defaultPortrait);
        TextViewBindingAdapter.setText(this.firstNickName, firstRankingUserInfoNickName);
        this.firstNickName.setVisibility(VisibilityAdapter.toVisibility(firstRankingIsNotNull));
        TextViewBindingAdapter.setText(this.firstScore, firstRankingScoreJavaLangString);
        this.firstScore.setVisibility(VisibilityAdapter.toVisibility(firstRankingIsNotNull));
        this.firstCrown.setVisibility(VisibilityAdapter.toVisibility(firstRankingIsNotNull));
    }
    // Redraws third place under mask 0xc. Its extra image view is slot 9. A place that was not
    // dirty keeps whatever the last pass wrote.
    if ((dirtyFlags & 0xcL) != 0) {

        this.mboundView9.setVisibility(VisibilityAdapter.toVisibility(thirdRankingIsNotNull));
        this.thirdAvatar.setVisibility(VisibilityAdapter.toVisibility(thirdRankingIsNotNull));
        ImageBindingAdapter.loadImage(this.thirdAvatar, thirdRankingAvatar, defaultPortrait);
        TextViewBindingAdapter.setText(this.thirdNickName, thirdRankingUserInfoNickName);
        this.thirdNickName.setVisibility(VisibilityAdapter.toVisibility(thirdRankingIsNotNull));
        TextViewBindingAdapter.setText(this.thirdScore, thirdRankingScoreJavaLangString);
        this.thirdScore.setVisibility(VisibilityAdapter.toVisibility(thirdRankingIsNotNull));
        this.thirdCrown.setVisibility(VisibilityAdapter.toVisibility(thirdRankingIsNotNull));
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
