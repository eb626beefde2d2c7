/*
 * Binds a SongItemModel and its accompaniment data to the views of a song row. setViewModel and
 * changes in four observable fields of the accompaniment each set a bit in mDirtyFlags and lead to
 * a rebind. executeBindings takes and clears those bits under the object's lock, reads only the
 * values the set bits cover, re-registers the observables in slots 0 to 3 that onFieldChange
 * switches on, and then pushes values to the views. Three small listener classes forward clicks to
 * the current model; each is created on first use and repointed at later models.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.binding.ImageBindingAdapter;
import tv.lorvenor.homeui.binding.ProgressTextBindingAdapter;
import tv.lorvenor.homeui.home.viewmodel.SongItemModel;
import tv.lorvenor.main.bean.HomeAccompanimentInfo;
import tv.lorvenor.widget.progressbar.PlayProgressBindings;

/**
 * Views are reached through fields of SongItemHomeHotBinding, filled by the super call below in
 * the order of that constructor's parameters.
 */
public class LayoutSongItemHomeRecentBindingImpl extends SongItemHomeHotBinding  {

    @android.support.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @android.support.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Places the divider in slot 13, the last of the 14 slots and the first view handed to the
        // super constructor.
        sViewsWithIds.put(tv.lorvenor.homeui.R.id.divider, 13);
    }
    // views
    @android.support.annotation.NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    /**
     * playingView (slot 1) and pausedView (slot 3) are only reachable here, so they are kept as
     * private fields.
     */
    @android.support.annotation.NonNull
    private final android.view.View playingView;
    @android.support.annotation.NonNull
    private final android.view.View pausedView;
    // variables
    private RootClickListener rootClickListener;
    /**
     * The listener fields start null and are created lazily in executeBindings, then reused for
     * each new model.
     */
    private PlayClickListener playClickListener;
    private MoreClickListener moreClickListener;

    public LayoutSongItemHomeRecentBindingImpl(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // 14 is the size of the bindings array mapBindings fills, slots 0 to 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private LayoutSongItemHomeRecentBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable slots, matching cases 0 to 3 in onFieldChange. Each cast
        // assumes mapBindings put a view of that type in that slot.
        super(bindingComponent, root, 4
            , (android.view.View) bindings[13]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (tv.lorvenor.widget.progressbar.PlayProgressWidget) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[10]
            );
        // Clears the tag each bound view carried so mapBindings could find it, which leaves the
        // tags free for other use.
        this.avatarImage.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.playingView = (android.view.View) bindings[1];
        this.playingView.setTag(null);
        this.pausedView = (android.view.View) bindings[3];
        this.pausedView.setTag(null);
        this.playButton.setTag(null);
        this.artistText.setTag(null);
        this.coverImage.setTag(null);
        this.likeButton.setTag(null);
        this.moreButton.setTag(null);
        this.songNameText.setTag(null);
        this.playProgress.setTag(null);
        this.badgeImage.setTag(null);
        this.durationText.setTag(null);
        // Links the root view to this binding so DataBindingUtil.getBinding can find it from the
        // view.
        setRootTag(root);
        // Forces the first pass to bind every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is flag 5. Every branch in executeBindings tests a mask that includes it
                // (0x30, 0x31, 0x32, 0x34, 0x38, 0x3f), so this one bit makes the whole row
                // rebind, which is why the bits can be replaced rather than ORed.
                mDirtyFlags = 0x20L;
        }
        // Schedules executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The read happens under the same lock the writers use, so it sees bits set from other
            // threads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is recognised; any other id returns false and changes nothing. A
        // variable that is not a SongItemModel throws ClassCastException at the cast.
        if (BR.viewModel == variableId) {
            setViewModel((tv.lorvenor.homeui.home.viewmodel.SongItemModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@android.support.annotation.Nullable tv.lorvenor.homeui.home.viewmodel.SongItemModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x10 is flag 4, and every mask in executeBindings includes it, so a new model
            // refreshes all views and re-registers all four observables. OR keeps any field bits
            // still pending.
            mDirtyFlags |= 0x10L;
        }
        // Tells observers of this binding that its viewModel property changed.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 buffering, 1 download status, 2
        // download progress, 3 play state. A true result tells the base class to request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePlayBuffering((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeDownloadStatus((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeDownloadProgress((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangePlayState((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangePlayBuffering(android.databinding.ObservableField<java.lang.Boolean> PlayBuffering, int fieldId) {
        // ObservableField.set reports BR._all, so only that id marks the field dirty; other ids
        // return false and trigger no rebind. The same pattern holds for the three handlers below.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDownloadStatus(android.databinding.ObservableField<java.lang.Integer> DownloadStatus, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDownloadProgress(android.databinding.ObservableField<java.lang.Integer> DownloadProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlayState(android.databinding.ObservableField<java.lang.Integer> PlayState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the bits under the lock means a change that arrives during this
        // pass sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so every step of this pass uses the same model even if setViewModel runs
        // meanwhile.
        SongItemModel viewModel = this.viewModel;
        HomeAccompanimentInfo viewModelAccompaniment = null;
        ObservableField<Boolean> viewModelAccompanimentPlayBuffering = null;
        ObservableField<Integer> viewModelAccompanimentDownloadStatusObservable = null;
        ObservableField<Integer> viewModelAccompanimentDownloadProgressObservable = null;
        ObservableField<Integer> viewModelAccompanimentPlayState = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxBooleanPlayBuffering = false;
        int androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadStatus = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadStatusGt81 = false;
        int androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadStatusGt81ViewGONEViewVISIBLE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadProgress = 0;
        int androidxDatabindingViewDataBindingSafeUnboxIntegerPlayState = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxIntegerPlayStateInt1 = false;
        int androidxDatabindingViewDataBindingSafeUnboxIntegerPlayStateViewVISIBLEViewGONE = 0;
        String viewModelAccompanimentSingerNameList = null;
        String viewModelAccompanimentPitchUrl = null;
        String viewModelAccompanimentSongName = null;
        String viewModelAccompanimentFormattedFileSize = null;
        String viewModelAccompanimentCoverUrl = null;
        long viewModelAccompanimentAcpFileSize = 0;
        int viewModelAccompanimentBitrate = 0;
        boolean viewModelAccompanimentBitrateInt320 = false;
        int viewModelAccompanimentBitrateInt320ViewVISIBLEViewGONE = 0;
        boolean viewModelAccompanimentPitchUrlNotEmpty = false;
        int viewModelAccompanimentPitchUrlNotEmptyViewVISIBLEViewGONE = 0;
        int iconRes = 0;
        // Each local holds the listener to install; each stays null when the model is null, which
        // clears the views' click listeners below.
        tv.lorvenor.homeui.binding2.LayoutSongItemHomeRecentBindingImpl.MoreClickListener viewModelAndroidViewViewOnClickListenerNull = null;
        tv.lorvenor.homeui.binding2.LayoutSongItemHomeRecentBindingImpl.RootClickListener viewModelAndroidViewViewOnClickListenerNull1 = null;
        tv.lorvenor.homeui.binding2.LayoutSongItemHomeRecentBindingImpl.PlayClickListener viewModelAndroidViewViewOnClickListenerNull2 = null;

        // 0x3f covers flags 0 to 5; if none is set, nothing is read and no view is touched.
        if ((dirtyFlags & 0x3fL) != 0) {

            // Listeners and iconRes are plain reads, so they are refreshed only when the model is
            // replaced or everything is invalidated.
            if ((dirtyFlags & 0x30L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.onItemClick(null)
                        viewModelAndroidViewViewOnClickListenerNull1 = (((rootClickListener == null) ? (rootClickListener = new RootClickListener()) : rootClickListener).setViewModel(viewModel));
                        // read viewModel.onDownloadClick(null)
                        viewModelAndroidViewViewOnClickListenerNull2 = (((playClickListener == null) ? (playClickListener = new PlayClickListener()) : playClickListener).setViewModel(viewModel));
                        // read viewModel.getIconRes()
                        iconRes = viewModel.getIconRes();
                        // read viewModel.onRecordClick(null)
                        viewModelAndroidViewViewOnClickListenerNull = (((moreClickListener == null) ? (moreClickListener = new MoreClickListener()) : moreClickListener).setViewModel(viewModel));
                    }
            }

            // The accompaniment is read on any dirty bit because each observable branch below
            // needs it to re-register.
            if (viewModel != null) {
                // read viewModel.getAccompaniment()
                viewModelAccompaniment = viewModel.getAccompaniment();
            }

            // 0x31 means buffering changed, or the model changed, or the whole row was
            // invalidated.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModelAccompaniment != null) {
                        // read viewModel.getAccompaniment().PlayBuffering
                        viewModelAccompanimentPlayBuffering = viewModelAccompaniment.getPlayBuffering();
                    }
                    // Replaces whatever slot 0 observed with this field, or with nothing if it is
                    // null, so a change in the old model's field no longer triggers this row.
                    updateRegistration(0, viewModelAccompanimentPlayBuffering);

                // read ViewDataBinding.safeUnbox(viewModel.getAccompaniment().PlayBuffering.get())
                androidxDatabindingViewDataBindingSafeUnboxBooleanPlayBuffering = ViewDataBinding.safeUnbox(viewModelAccompanimentPlayBuffering != null ? viewModelAccompanimentPlayBuffering.get() : null);
            }

            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModelAccompaniment != null) {
                        // read viewModel.getAccompaniment().DownloadStatus
                        viewModelAccompanimentDownloadStatusObservable = viewModelAccompaniment.getDownloadStatusObservable();
                    }
                    updateRegistration(1, viewModelAccompanimentDownloadStatusObservable);

                // read ViewDataBinding.safeUnbox(viewModel.getAccompaniment().DownloadStatus.get())
                androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadStatus = ViewDataBinding.safeUnbox(viewModelAccompanimentDownloadStatusObservable != null ? viewModelAccompanimentDownloadStatusObservable.get() : null);
                // read (ViewDataBinding.safeUnbox(viewModel.getAccompaniment().DownloadStatus)) > (81)
                androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadStatusGt81 = (androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadStatus) > (81);
                // The 0x100 and 0x200 bits are set only in the local copy to record which branch
                // was taken; the apply blocks below test only flags 0 to 5.
                if((dirtyFlags & 0x32L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadStatusGt81) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                // read ((ViewDataBinding.safeUnbox(viewModel.getAccompaniment().DownloadStatus)) > (81)) ? (View.GONE) : (View.VISIBLE)
                androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadStatusGt81ViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadStatusGt81) ? (View.GONE) : (View.VISIBLE));
            }

            // These accompaniment values are plain getters with no observation, so they update
            // only when the model is replaced or the row is fully invalidated.
            if ((dirtyFlags & 0x30L) != 0) {

                    if (viewModelAccompaniment != null) {
                        // With no accompaniment, bitrate stays 0 and the strings stay null, so the
                        // badge is hidden and the texts are cleared.
                        viewModelAccompanimentBitrate = viewModelAccompaniment.getBitrate();
                        viewModelAccompanimentSingerNameList = viewModelAccompaniment.getSingerNameList();
                        viewModelAccompanimentPitchUrl = viewModelAccompaniment.getPitchUrl();
                        viewModelAccompanimentSongName = viewModelAccompaniment.getSongName();
                        viewModelAccompanimentFormattedFileSize = viewModelAccompaniment.getFormattedFileSize();
                        viewModelAccompanimentCoverUrl = viewModelAccompaniment.getCoverUrl();
                    }

                // read (viewModel.getAccompaniment().bitrate) >= (320)
                viewModelAccompanimentBitrateInt320 = (viewModelAccompanimentBitrate) >= (320);
                if((dirtyFlags & 0x30L) != 0) {
                    if(viewModelAccompanimentBitrateInt320) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                // read ((viewModel.getAccompaniment().bitrate) >= (320)) ? (View.VISIBLE) : (View.GONE)
                viewModelAccompanimentBitrateInt320ViewVISIBLEViewGONE = ((viewModelAccompanimentBitrateInt320) ? (View.VISIBLE) : (View.GONE));
                // read !TextUtils.isEmpty(viewModel.getAccompaniment().PitchUrl)
                viewModelAccompanimentPitchUrlNotEmpty = !TextUtils.isEmpty(viewModelAccompanimentPitchUrl);
                if((dirtyFlags & 0x30L) != 0) {
                    if(viewModelAccompanimentPitchUrlNotEmpty) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                // read (!TextUtils.isEmpty(viewModel.getAccompaniment().PitchUrl)) ? (View.VISIBLE) : (View.GONE)
                viewModelAccompanimentPitchUrlNotEmptyViewVISIBLEViewGONE = ((viewModelAccompanimentPitchUrlNotEmpty) ? (View.VISIBLE) : (View.GONE));
            }

            // 0x34 means download progress changed, or the model changed, or the row was
            // invalidated. The file size is read only in this branch, so it stays 0 without an
            // accompaniment.
            if ((dirtyFlags & 0x34L) != 0) {

                    if (viewModelAccompaniment != null) {
                        // read viewModel.getAccompaniment().DownloadProgress
                        viewModelAccompanimentDownloadProgressObservable = viewModelAccompaniment.getDownloadProgressObservable();
                        // read viewModel.getAccompaniment().AcpFileSize
                        viewModelAccompanimentAcpFileSize = viewModelAccompaniment.getAcpFileSize();
                    }
                    // Slot 2 now watches this accompaniment's progress field.
                    updateRegistration(2, viewModelAccompanimentDownloadProgressObservable);

                // read ViewDataBinding.safeUnbox(viewModel.getAccompaniment().DownloadProgress.get())
                androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadProgress = ViewDataBinding.safeUnbox(viewModelAccompanimentDownloadProgressObservable != null ? viewModelAccompanimentDownloadProgressObservable.get() : null);
            }

            // 0x38 means play state changed, or the model changed, or the row was invalidated.
            if ((dirtyFlags & 0x38L) != 0) {

                    if (viewModelAccompaniment != null) {
                        // read viewModel.getAccompaniment().PlayState
                        viewModelAccompanimentPlayState = viewModelAccompaniment.getPlayState();
                    }
                    updateRegistration(3, viewModelAccompanimentPlayState);

                // read ViewDataBinding.safeUnbox(viewModel.getAccompaniment().PlayState.get())
                androidxDatabindingViewDataBindingSafeUnboxIntegerPlayState = ViewDataBinding.safeUnbox(viewModelAccompanimentPlayState != null ? viewModelAccompanimentPlayState.get() : null);
                // read (ViewDataBinding.safeUnbox(viewModel.getAccompaniment().PlayState)) == (1)
                androidxDatabindingViewDataBindingSafeUnboxIntegerPlayStateInt1 = (androidxDatabindingViewDataBindingSafeUnboxIntegerPlayState) == (1);
                if((dirtyFlags & 0x38L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxIntegerPlayStateInt1) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                // read ((ViewDataBinding.safeUnbox(viewModel.getAccompaniment().PlayState)) == (1)) ? (View.VISIBLE) : (View.GONE)
                androidxDatabindingViewDataBindingSafeUnboxIntegerPlayStateViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxIntegerPlayStateInt1) ? (View.VISIBLE) : (View.GONE));
            }
        }
        // The apply blocks run after all reads, each guarded by the same mask that produced its
        // values, so a view is only touched when its inputs may have changed.
        if ((dirtyFlags & 0x30L) != 0) {

            // avatarImage is shown only for a bitrate of at least 320.
            this.avatarImage.setVisibility(viewModelAccompanimentBitrateInt320ViewVISIBLEViewGONE);
            // Row clicks go to onItemClick on the model; a null model leaves a null listener,
            // which removes it.
            this.rootLayout.setOnClickListener(viewModelAndroidViewViewOnClickListenerNull1);
            this.playButton.setVisibility(viewModelAccompanimentPitchUrlNotEmptyViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.artistText, viewModelAccompanimentSingerNameList);
            // ImageBindingAdapter.loadImageUrl gets both the cover URL and the model's iconRes (0
            // when there is no model).
            ImageBindingAdapter.loadImageUrl(this.coverImage, viewModelAccompanimentCoverUrl, iconRes);
            // likeButton clicks go to onDownloadClick through PlayClickListener.
            this.likeButton.setOnClickListener(viewModelAndroidViewViewOnClickListenerNull2);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.songNameText, viewModelAccompanimentSongName);
            // badgeImage clicks go to onRecordClick through MoreClickListener.
            this.badgeImage.setOnClickListener(viewModelAndroidViewViewOnClickListenerNull);
            // durationText also gets setProgressText in the progress block, which runs later in
            // this pass, so whenever both run, that call comes after this text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.durationText, viewModelAccompanimentFormattedFileSize);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            // playingView and pausedView get the same value, so both are visible only when the
            // play state is 1.
            this.playingView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxIntegerPlayStateViewVISIBLEViewGONE);
            this.pausedView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxIntegerPlayStateViewVISIBLEViewGONE);
            // The raw play state, not the visibility value, goes to
            // PlayProgressBindings.setPlayState.
            PlayProgressBindings.setPlayState(this.playProgress, androidxDatabindingViewDataBindingSafeUnboxIntegerPlayState);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            // likeButton disappears once download status exceeds 81; its click listener is set
            // separately above.
            this.likeButton.setVisibility(androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadStatusGt81ViewGONEViewVISIBLE);
            // setDownloadIcon chooses moreButton's icon from the raw download status.
            ImageBindingAdapter.setDownloadIcon(this.moreButton, androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadStatus);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // Buffering of false, or a missing field, is passed as false.
            PlayProgressBindings.setLoadingState(this.playProgress, androidxDatabindingViewDataBindingSafeUnboxBooleanPlayBuffering);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            // Both the progress and the accompaniment file size go to the text adapter; either may
            // be 0 when missing.
            ProgressTextBindingAdapter.setProgressText(this.durationText, androidxDatabindingViewDataBindingSafeUnboxIntegerDownloadProgress, viewModelAccompanimentAcpFileSize);
        }
    }
    // Listener Stub Implementations
    public static class RootClickListener implements android.view.View.OnClickListener{
        /**
         * The model this listener forwards to; it is replaced on every setViewModel.
         */
        private tv.lorvenor.homeui.home.viewmodel.SongItemModel value;
        /**
         * Returns null for a null model so the caller clears the view's listener, which means
         * onClick is only reachable after a non-null model has been set.
         */
        public RootClickListener setViewModel(tv.lorvenor.homeui.home.viewmodel.SongItemModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // This calls onItemClick on the model passed in by the last setViewModel.
            this.value.onItemClick(arg0); 
        }
    }
    public static class PlayClickListener implements android.view.View.OnClickListener{
        private tv.lorvenor.homeui.home.viewmodel.SongItemModel value;
        /**
         * Same contract as RootClickListener.setViewModel: null in, null out.
         */
        public PlayClickListener setViewModel(tv.lorvenor.homeui.home.viewmodel.SongItemModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards likeButton clicks to onDownloadClick on the last model set.
            this.value.onDownloadClick(arg0); 
        }
    }
    public static class MoreClickListener implements android.view.View.OnClickListener{
        private tv.lorvenor.homeui.home.viewmodel.SongItemModel value;
        /**
         * Same contract as the other listeners: returns itself for a non-null model and null
         * otherwise.
         */
        public MoreClickListener setViewModel(tv.lorvenor.homeui.home.viewmodel.SongItemModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards badgeImage clicks to onRecordClick on the last model set.
            this.value.onRecordClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.accompaniment.PlayBuffering
        flag 1 (0x2L): viewModel.accompaniment.DownloadStatus
        flag 2 (0x4L): viewModel.accompaniment.DownloadProgress
        flag 3 (0x8L): viewModel.accompaniment.PlayState
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
