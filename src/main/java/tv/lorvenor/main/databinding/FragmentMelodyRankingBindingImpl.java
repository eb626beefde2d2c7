/*
 * Keeps a bit set of dirty flags, marks bits when the view model is replaced or one of five
 * observed LiveData values changes, and on the next bind pass reads only the values whose bits are
 * set. The values read go into the included header binding as first, second and third rankings,
 * and become the visibility of two button and label pairs and of the refresh layout. Flag updates
 * run under the instance lock, and executeBindings takes and clears the whole set at once, so a
 * change that lands mid-pass waits for the next pass. The header is invalidated, checked for
 * pending work, given the lifecycle owner and executed along with this binding.
 */
package tv.lorvenor.main.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.binding.VisibilityAdapter;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;
import tv.lorvenor.melody.ranking.bean.Ranking;
import tv.lorvenor.melody.ranking.viewmodel.RankingListViewModel;

public class FragmentMelodyRankingBindingImpl extends FragmentMelodyRankingBinding  {

    /**
     * Describes the include under the root: the header layout fills slot 6 of the 8-slot bindings
     * array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0
            , new String[] {"melody_ranking_header"}
            , new int[] {6}
            , new int[] {R.layout.melody_ranking_header});
        // Only the RecyclerView is found by id instead of by binding tag; it fills slot 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ranking_rv, 7);
    }
    /**
     * Dirty bits: 0x1 first ranking, 0x2 second ranking, 0x4 empty state, 0x8 network error, 0x10
     * third ranking, 0x20 header, 0x40 view model, 0x80 full invalidation; 0x100 and 0x200 are set
     * only on a local copy inside executeBindings. Starting at -1 marks every bit until the
     * constructor's invalidateAll replaces it.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final ConstraintLayout mRoot;

    public FragmentMelodyRankingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills the 8 slots: root, five tagged views, the
        // header binding and the RecyclerView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentMelodyRankingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six local field slots, matching ids 0 to 5 in onFieldChange.
        super(bindingComponent, root, 6
            , (AbstractRankingBinding) bindings[6]
            , (Button) bindings[5]
            , (TextView) bindings[4]
            , (Button) bindings[3]
            , (TextView) bindings[2]
            , (SmartRefreshLayout) bindings[1]
            , (RecyclerView) bindings[7]
            );
        this.mRoot = (ConstraintLayout) bindings[0];
        // Tags are cleared after mapping so they no longer mark views for lookup; setRootTag then
        // ties the root to this binding.
        this.mRoot.setTag(null);
        this.leftButton.setTag(null);
        this.leftLabel.setTag(null);
        this.rightButton.setTag(null);
        this.rightLabel.setTag(null);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // Schedules a first full bind, so every view gets a value even if no view model is ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x80 is enough because every read and write mask in executeBindings
                // includes it.
                mDirtyFlags = 0x80L;
        }
        // The header keeps its own flags, so it must be invalidated separately.
        header.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header counts as pending here, since executeBindings runs it.
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.viewModel is accepted; any other id returns false, telling the caller the
        // variable is not part of this layout.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((RankingListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable RankingListViewModel ViewModel) {
        // A null view model is allowed; the next pass then reads null for every LiveData, drops
        // their observers and binds null rankings and false flags.
        this.viewModel = ViewModel;
        synchronized(this) {
            // Every read mask includes 0x40, so a new view model forces all values to be read
            // again.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        header.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot id matches one dirty bit: slot 0 is 0x1, slot 1 is 0x2, and so on up to slot 5
        // as 0x20.
        switch (localFieldId) {
            case 0 :
                return onChangeTopRanking((android.arch.lifecycle.LiveData<Ranking>) object, fieldId);
            case 1 :
                return onChangeNextRanking((android.arch.lifecycle.LiveData<Ranking>) object, fieldId);
            case 2 :
                return onChangeFollowing((android.arch.lifecycle.LiveData) object, fieldId);
            case 3 :
                return onChangeLoading((android.arch.lifecycle.LiveData) object, fieldId);
            case 4 :
                return onChangeRankingList((android.arch.lifecycle.LiveData<Ranking>) object, fieldId);
            case 5 :
                return onChangeHeader((AbstractRankingBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTopRanking(android.arch.lifecycle.LiveData<Ranking> TopRanking, int fieldId) {
        // Only the whole-object change id sets the bit; returning true tells the caller a rebind
        // is needed, false leaves the binding as it is.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNextRanking(android.arch.lifecycle.LiveData<Ranking> NextRanking, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFollowing(android.arch.lifecycle.LiveData<Boolean> Following, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoading(android.arch.lifecycle.LiveData<Boolean> Loading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRankingList(android.arch.lifecycle.LiveData<Ranking> RankingList, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeader(AbstractRankingBinding Header, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copying and clearing under the lock means a flag set by another thread after this
            // point triggers a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        RankingListViewModel viewModel = this.viewModel;
        Ranking rankingListValue = null;
        android.arch.lifecycle.LiveData<Boolean> following;
        Boolean followingValue;
        boolean isFollowing;
        boolean notLoading;
        boolean isLoading;
        Ranking topRankingSecondValue;
        Ranking topRankingFirstValue;
        // 0xdf covers every bit except 0x20, so a header-only change skips all reads here and only
        // reaches executeBindingsOn at the end.
        if ((0xdfL & dirtyFlags) != 0L) {
            if ((dirtyFlags & 0xc1L) != 0L) {
                // read viewModel.topRankingFirst
                android.arch.lifecycle.LiveData<Ranking> topRankingFirst;
                if (viewModel != null) {
                    topRankingFirst = viewModel.getTopRankingFirst();
                } else {
                    topRankingFirst = null;
                }
                // Registering on each read moves the observer for slot 0 to the view model's
                // current LiveData, or drops it when that LiveData is null.
                updateLiveDataRegistration(0, topRankingFirst);
                if (topRankingFirst != null) {
                    topRankingFirstValue = topRankingFirst.getValue();
                } else {
                    topRankingFirstValue = null;
                }
            } else {
                topRankingFirstValue = null;
            }
            if ((dirtyFlags & 0xc2L) != 0L) {
                // read viewModel.topRankingSecond
                android.arch.lifecycle.LiveData<Ranking> topRankingSecond;
                if (viewModel != null) {
                    topRankingSecond = viewModel.getTopRankingSecond();
                } else {
                    topRankingSecond = null;
                }
                updateLiveDataRegistration(1, topRankingSecond);
                if (topRankingSecond != null) {
                    topRankingSecondValue = topRankingSecond.getValue();
                } else {
                    topRankingSecondValue = null;
                }
            } else {
                topRankingSecondValue = null;
            }
            if ((dirtyFlags & 0xc4L) != 0L) {
                // read viewModel.following
                if (viewModel != null) {
                    // Slot 2 is filled from getEmptyState.
                    following = viewModel.getEmptyState();
                } else {
                    following = null;
                }
                updateLiveDataRegistration(2, following);
                if (following != null) {
                    followingValue = following.getValue();
                } else {
                    followingValue = null;
                }
                // safeUnbox turns a null value into false.
                isFollowing = ViewDataBinding.safeUnbox(followingValue);
            } else {
                following = null;
                followingValue = null;
                isFollowing = false;
            }
            // 0xcc includes both 0x4 and 0x8, so the network error value is read again when either
            // it or the empty state changes, since the refresh layout depends on both.
            long loadingFlags = dirtyFlags & 0xccL;
            if (loadingFlags != 0L) {
                // read viewModel.loading
                android.arch.lifecycle.LiveData<Boolean> loading;
                if (viewModel != null) {
                    // Slot 3 is filled from getNetworkError.
                    loading = viewModel.getNetworkError();
                } else {
                    loading = null;
                }
                updateLiveDataRegistration(3, loading);
                isLoading = ViewDataBinding.safeUnbox(loading != null ? loading.getValue() : null);
                notLoading = !isLoading;
                // 0x100: the following state is needed to decide the refresh layout visibility
                if (loadingFlags != 0L) {
                    if (notLoading) {
                        // 0x200 marks a false network error; 0x100 marks a true one, where the
                        // empty state must also be read to decide the refresh layout.
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
            } else {
                notLoading = false;
                isLoading = false;
            }
            if ((dirtyFlags & 0xd0L) != 0L) {
                // read viewModel.rankingList
                android.arch.lifecycle.LiveData<Ranking> rankingList;
                if (viewModel != null) {
                    // Slot 4 is filled from getTopRankingThird and is bound as the header's third
                    // ranking.
                    rankingList = viewModel.getTopRankingThird();
                } else {
                    rankingList = null;
                }
                updateLiveDataRegistration(4, rankingList);
                if (rankingList != null) {
                    rankingListValue = rankingList.getValue();
                }
            }
        } else {
            rankingListValue = null;
            topRankingFirstValue = null;
            following = null;
            topRankingSecondValue = null;
            followingValue = null;
            notLoading = false;
            isLoading = false;
            isFollowing = false;
        }
        boolean notFollowing;
        // notFollowing is only computed in the 0x100 branch; elsewhere it stays false, which does
        // not change the result because showRefreshLayout then takes the notLoading side.
        if ((dirtyFlags & 0x100L) != 0L) {
            if (viewModel != null) {
                following = viewModel.getEmptyState();
            }
            updateLiveDataRegistration(2, following);
            // When the LiveData is null, the value read earlier in this pass is unboxed instead.
            isFollowing = ViewDataBinding.safeUnbox(following != null ? following.getValue() : followingValue);
            notFollowing = !isFollowing;
        } else {
            notFollowing = false;
        }
        long refreshFlags = 0xccL & dirtyFlags;
        // True when the network error is false, or when it is true and the empty state is false;
        // for example error true with empty state true gives false, and error false gives true
        // whatever the empty state.
        boolean showRefreshLayout = refreshFlags != 0L ? notLoading ? true : notFollowing : false;

        // batch finished
        if ((0xd0L & dirtyFlags) != 0L) {
            // topRankingFirst, topRankingSecond and topRankingThird fill the first, second and
            // third places.
            this.header.setThirdRanking(rankingListValue);
        }
        // Each header setter runs only when its own LiveData, the view model or a full
        // invalidation changed, so an unchanged ranking is not pushed again.
        if ((dirtyFlags & 0xc1L) != 0L) {
            this.header.setFirstRanking(topRankingFirstValue);
        }
        if ((0xc2L & dirtyFlags) != 0L) {
            this.header.setSecondRanking(topRankingSecondValue);
        }
        if ((0xc8L & dirtyFlags) != 0L) {
            // Both left views share one visibility, derived from the network error value.
            this.leftButton.setVisibility(VisibilityAdapter.toVisibility(isLoading));
            this.leftLabel.setVisibility(VisibilityAdapter.toVisibility(isLoading));
        }
        if ((dirtyFlags & 0xc4L) != 0L) {
            // Both right views share one visibility, derived from the empty state value.
            this.rightButton.setVisibility(VisibilityAdapter.toVisibility(isFollowing));
            this.rightLabel.setVisibility(VisibilityAdapter.toVisibility(isFollowing));
        }
        if (refreshFlags != 0L) {
            // Written only when the network error, the empty state, the view model or a full
            // invalidation changed.
            this.refreshLayout.setVisibility(VisibilityAdapter.toVisibility(showRefreshLayout));
        }
        // Runs the header's pending bindings in this same pass, so the rankings set above reach
        // its views now.
        executeBindingsOn(header);
    }

}
