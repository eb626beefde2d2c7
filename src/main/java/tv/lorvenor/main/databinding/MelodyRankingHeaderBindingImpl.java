/*
 * Observes two LiveData values of its view model, the current user's rank info and the tab
 * position, and uses bit flags so each pass recomputes only what changed. Rank info feeds the
 * score text, the nickname and the avatar image, preferring the HD avatar url and falling back to
 * the plain url. The tab position sets the alpha of two texts, so the selected tab shows at full
 * opacity and the other at half. Flag changes happen under the instance lock, and executeBindings
 * clears them first, so changes that arrive during a pass queue another.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;
import tv.lorvenor.main.binding.ImageBindingAdapter;
import tv.lorvenor.main.service.UserInfo;
import tv.lorvenor.melody.ranking.bean.UserRankInfo;
import tv.lorvenor.melody.ranking.viewmodel.MelodyRankingViewModel;

public class MelodyRankingHeaderBindingImpl extends MelodyRankingBinding  {

    /**
     * No included layouts, so mapBindings gets null for includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Five views are found by id into slots 6 to 10; slots 1 to 5 come from binding tags and
        // slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ranking_viewpager, 6);
        sViewsWithIds.put(R.id.mid_guideline, 7);
        sViewsWithIds.put(R.id.ranking_back, 8);
        sViewsWithIds.put(R.id.ranking_about, 9);
        sViewsWithIds.put(R.id.ranking_user_layout, 10);
    }
    /**
     * Dirty bits: 0x1 rank info, 0x2 tab position, 0x4 view model, 0x8 full invalidation; 0x10 to
     * 0x800 are set only on a local copy in executeBindings. -1 marks every bit until
     * invalidateAll resets it.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final ConstraintLayout mRoot;
    /**
     * Held only here, not in the parent type; it receives the score string.
     */
    @NonNull
    private final TextView scoreText2;

    public MelodyRankingHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private MelodyRankingHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local field slots: 0 for rank info, 1 for tab position.
        super(bindingComponent, root, 2
            , (Guideline) bindings[7]
            , (ImageView) bindings[9]
            , (ImageView) bindings[8]
            , (TextView) bindings[1]
            , (CircleImageView) bindings[3]
            , (ConstraintLayout) bindings[10]
            , (TextView) bindings[4]
            , (ViewPager) bindings[6]
            , (TextView) bindings[2]
            );
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.scoreText2 = (TextView) bindings[5];
        this.scoreText2.setTag(null);
        this.rankText.setTag(null);
        this.avatarImage.setTag(null);
        this.nameText.setTag(null);
        this.scoreText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is in both the avatar mask 0xd and the tab mask 0xe, so a full invalidation
                // recomputes everything.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.viewModel is accepted; any other id returns false.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((MelodyRankingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MelodyRankingViewModel ViewModel) {
        // The next pass reads both LiveData values from the new model; with null it drops both
        // observers, the score text shows 0, the name is null and the first tab's text is at full
        // opacity.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 1 holds the LiveData from getTabPosition.
                return onChangeRankInfo((android.arch.lifecycle.LiveData<UserRankInfo>) object, fieldId);
            case 1 :
                return onChangeStatus((android.arch.lifecycle.LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRankInfo(android.arch.lifecycle.LiveData<UserRankInfo> RankInfo, int fieldId) {
        // Only the whole-object change id sets the bit and asks for a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatus(android.arch.lifecycle.LiveData<Integer> Status, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking and clearing the flags under the lock keeps a change made during this pass
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        MelodyRankingViewModel viewModel = this.viewModel;
        long avatarFlags = dirtyFlags & 0xdL;
        int hasAvatarUrl = 0;
        // The placeholder is only chosen when the avatar will be rebound; otherwise it stays 0 and
        // is not used.
        int placeholderRes = avatarFlags != 0L ? R.drawable.default_portrait : 0;
        String noAvatarUrl = null;
        android.arch.lifecycle.LiveData<UserRankInfo> currentRankInfo;
        UserRankInfo currentRankInfoValue;
        UserInfo userInfo;
        String hdAvatarUrl;
        int hasHdAvatarUrl;
        float secondTabAlpha;
        float firstTabAlpha;
        String scoreString;
        String nickName;
        // 0xf is the union of the avatar mask and the tab mask.
        if ((0xfL & dirtyFlags) != 0L) {
            if (avatarFlags != 0L) {
                // read viewModel.currentRankInfo
                if (viewModel != null) {
                    currentRankInfo = viewModel.getCurrentRankInfo();
                } else {
                    currentRankInfo = null;
                }
                // Moves the slot 0 observer to the current rank info LiveData, or drops it when
                // that is null.
                updateLiveDataRegistration(0, currentRankInfo);
                if (currentRankInfo != null) {
                    currentRankInfoValue = currentRankInfo.getValue();
                } else {
                    currentRankInfoValue = null;
                }
                int score;
                if (currentRankInfoValue != null) {
                    userInfo = currentRankInfoValue.getUserInfo();
                    // Missing rank info gives score 0, so the score text shows 0 rather than being
                    // cleared.
                    score = currentRankInfoValue.getScore();
                } else {
                    userInfo = null;
                    score = 0;
                }
                if (userInfo != null) {
                    nickName = userInfo.getNickName();
                    hdAvatarUrl = userInfo.getHdAvatarUrl();
                } else {
                    nickName = null;
                    hdAvatarUrl = null;
                }
                scoreString = String.valueOf(score);
                if (hdAvatarUrl != null) {
                    hasHdAvatarUrl = 1;
                } else {
                    hasHdAvatarUrl = 0;
                }
                // 0x400 marks that the plain avatar url is needed as fallback
                if (avatarFlags != 0L) {
                    // Exactly one of 0x800 and 0x400 is set: 0x800 when the HD url exists.
                    if (hasHdAvatarUrl != 0) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
            } else {
                currentRankInfo = null;
                currentRankInfoValue = null;
                userInfo = null;
                scoreString = null;
                nickName = null;
                hdAvatarUrl = null;
                hasHdAvatarUrl = 0;
            }
            long tabFlags = dirtyFlags & 0xeL;
            if (tabFlags != 0L) {
                // read viewModel.tabPosition
                android.arch.lifecycle.LiveData<Integer> tabPosition;
                if (viewModel != null) {
                    tabPosition = viewModel.getTabPosition();
                } else {
                    tabPosition = null;
                }
                updateLiveDataRegistration(1, tabPosition);
                // A null tab position unboxes to 0, which counts as the first tab.
                int tabPositionValue = ViewDataBinding.safeUnbox(tabPosition != null ? tabPosition.getValue() : null);
                int isFirstTab;
                if (tabPositionValue == 0) {
                    isFirstTab = 1;
                } else {
                    isFirstTab = 0;
                }
                int isSecondTab;
                if (tabPositionValue == 1) {
                    isSecondTab = 1;
                } else {
                    isSecondTab = 0;
                }
                if (tabFlags != 0L) {
                    if (isFirstTab != 0) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                if ((dirtyFlags & 0xeL) != 0L) {
                    if (isSecondTab != 0) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                secondTabAlpha = 0.5F;
                // Selected tab gets 1.0 and the other 0.5; position 1 gives 0.5 and 1.0, and any
                // position other than 0 or 1 gives 0.5 to both.
                firstTabAlpha = isFirstTab != 0 ? 1.0F : 0.5F;
                if (isSecondTab != 0) {
                    secondTabAlpha = 1.0F;
                }
            } else {
                firstTabAlpha = 0.0F;
                secondTabAlpha = 0.0F;
            }
        } else {
            nickName = null;
            scoreString = null;
            currentRankInfo = null;
            currentRankInfoValue = null;
            userInfo = null;
            hdAvatarUrl = null;
            firstTabAlpha = 0.0F;
            secondTabAlpha = 0.0F;
            hasHdAvatarUrl = 0;
        }
        long fallbackFlags = dirtyFlags & 0x400L;
        String avatarUrl;
        // This second walk of the rank info chain runs only when the HD url was null, to fetch the
        // plain avatar url.
        if (fallbackFlags != 0L) {
            // read currentRankInfo.getValue().userInfo.avatarUrl
            if (viewModel != null) {
                currentRankInfo = viewModel.getCurrentRankInfo();
            }
            updateLiveDataRegistration(0, currentRankInfo);
            if (currentRankInfo != null) {
                currentRankInfoValue = currentRankInfo.getValue();
            }
            if (currentRankInfoValue != null) {
                // userInfo keeps its earlier value if the rank info is null here.
                userInfo = currentRankInfoValue.getUserInfo();
            }
            if (userInfo != null) {
                avatarUrl = userInfo.getAvatarUrl();
            } else {
                avatarUrl = null;
            }
            if (avatarUrl != null) {
                hasAvatarUrl = 1;
            }
            if (fallbackFlags != 0L) {
                if (hasAvatarUrl != 0) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
        } else {
            avatarUrl = null;
        }
        // A null plain url is replaced before it reaches the image loader; when 0x400 is clear the
        // plain url is not used.
        if ((dirtyFlags & 0x400L) != 0L) {
            if (hasAvatarUrl == 0) {
                avatarUrl = "";
            }
        } else {
            avatarUrl = null;
        }
        long bindAvatarFlags = 0xdL & dirtyFlags;
        // The HD url wins when present, otherwise the plain url from the fallback read; for
        // example HD null and plain set gives the plain url, with the default portrait as
        // placeholder.
        String shownAvatarUrl = bindAvatarFlags != 0L ? hasHdAvatarUrl != 0 ? hdAvatarUrl : avatarUrl : noAvatarUrl;

        // batch finished
        if (bindAvatarFlags != 0L) {
            // Score, avatar and name are rebound together whenever rank info, the view model or a
            // full invalidation changed.
            TextViewBindingAdapter.setText(this.scoreText2, scoreString);
            ImageBindingAdapter.loadImage(this.avatarImage, shownAvatarUrl, placeholderRes);
            TextViewBindingAdapter.setText(this.nameText, nickName);
        }
        // View.setAlpha exists from API 11, so older builds skip it; rankText takes the first
        // tab's alpha and scoreText the second's.
        if ((dirtyFlags & 0xeL) != 0L && getBuildSdkInt() >= 11) {
            this.rankText.setAlpha(firstTabAlpha);
            this.scoreText.setAlpha(secondTabAlpha);
        }
    }

}
