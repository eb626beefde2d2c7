/*
 * Binds one MvClickHandler to a row showing a cover image, song and singer text, a download button
 * and a download progress widget. Changes come in through setItem or through two observed
 * ObservableField<Integer> values on the item's MvInfo, for status and progress. Each change sets
 * a bit in mDirtyFlags and requests a rebind; executeBindings later takes the gathered bits,
 * recomputes only the values whose inputs changed and pushes them into the views. Bit 0x1 is the
 * status field, 0x2 the progress field, 0x4 the item and 0x8 a full invalidation; higher bits live
 * only inside one executeBindings pass.
 */
package tv.lorvenor.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tv.lorvenor.ktv.ui.songselection.mvaction.MvClickHandler;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.binding.ImageBindingAdapter;
import tv.lorvenor.main.binding.ProgressBindingAdapter;
import tv.lorvenor.main.bean.MvInfo;
import tv.lorvenor.widget.imageview.XuanCornerImageView;
import tv.lorvenor.widget.progressbar.MvDownloadProgressWidget;

public class SongSelectionHotMvItemBindingImpl extends SongSelectionHotMvItemBinding {

    /**
     * Both null: the row includes no other layouts and no view is looked up by id.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts layoutIncludes = null;
    @Nullable
    private static final SparseIntArray viewIdMap = null;

    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    // listeners
    private ItemClickListener clickListener;

    // bits of the bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public SongSelectionHotMvItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a six-slot array: slot 0 is the root ConstraintLayout and slots 1 to 5
        // are the bound child views, in the order the private constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, layoutIncludes, viewIdMap));
    }

    private SongSelectionHotMvItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local observable slots are reserved, matching the status (0) and progress (1)
        // registrations made in executeBindings; the casts fix which array slot becomes which
        // field, for example slot 3 is the download button.
        super(bindingComponent, root, 2
                , (XuanCornerImageView) bindings[1]
                , (Button) bindings[3]
                , (MvDownloadProgressWidget) bindings[2]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
        );

        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tags that mapBindings matched on, so the views no longer carry them.
        this.rootLayout.setTag(null);
        this.coverImage.setTag(null);
        this.downloadButton.setTag(null);
        this.downloadProgress.setTag(null);
        this.singerNameText.setTag(null);
        this.songNameText.setTag(null);

        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);

        // Marks everything dirty so the first executeBindings pass writes every view, even while
        // item is still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 lies within every mask tested in executeBindings (0xc, 0xd, 0xe, 0xf), so
            // assigning it forces every view update and also replaces the initial -1 value.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any change bit is still waiting for executeBindings.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the item variable belongs to this layout; any other id returns false and leaves the
        // binding untouched.
        if (BR.item == variableId) {
            setItem((MvClickHandler) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable MvClickHandler item) {
        this.item = item;
        synchronized (this) {
            // 0x4 falls within masks 0xc, 0xd and 0xe, so a new item rebinds the texts, image,
            // click listener, visibility and progress, and re-registers both observables against
            // the new MvInfo.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids follow the updateRegistration calls: 0 is the status field and 1 the progress
        // field; any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeDownloadStatus((ObservableField<Integer>) object, fieldId);
            case 1:
                return onChangeDownloadProgress((ObservableField<Integer>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeDownloadStatus(ObservableField<Integer> IntegerField, int fieldId) {
        // Only a whole-value change (BR._all) marks bit 0x1; returning true tells the base class
        // to schedule a rebind, while other field ids are ignored.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDownloadProgress(ObservableField<Integer> IntegerField, int fieldId) {
        // Same rule as the status handler, but it sets 0x2, which only the 0xe progress branch and
        // the outer 0xf test react to.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a notification that arrives while
            // the views are being written sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int mvInfoDownloadStatusGet = 0;
        boolean statusAtLeast82 = false;
        boolean downloadInProgress = true;
        java.lang.String mvInfoSingerNameList = null;
        int defaultCoverRes = 0;
        java.lang.String mvInfoCoverUrl = null;
        android.databinding.ObservableField<Integer> mvInfoDownloadProgressObservable = null;
        int mvInfoDownloadProgressGet = 0;
        // Read once into a local so every step of this pass uses the same item.
        MvClickHandler item = this.item;
        java.lang.String mvInfoSongName = null;
        int viewVISIBLEViewGONE = 0;
        ItemClickListener itemOnClickItemClickListenerNull = null;
        MvInfo mvInfo = null;
        int viewGONEViewVISIBLE = 0;
        android.databinding.ObservableField<Integer> mvInfoDownloadStatusObservable = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // The click listener is created once and only re-pointed at the current item. When
            // item is null this step is skipped, itemOnClickItemClickListenerNull stays null and
            // the button's listener is cleared further down.
            if ((dirtyFlags & 0xcL) != 0 && item != null) {
                // read item.defaultCoverRes
                defaultCoverRes = item.getDefaultCoverRes();
                if (this.clickListener == null) {
                    this.clickListener = new ItemClickListener();
                }
                itemOnClickItemClickListenerNull = this.clickListener.setItem(item);
            }

            // MvInfo is read whenever an item exists, because the status and progress branches
            // need it even when only one of the observables changed.
            if (item != null) {
                // read item.mvInfo
                mvInfo = item.getMvInfo();
            }

            if ((dirtyFlags & 0xcL) != 0 && mvInfo != null) {
                // read item.mvInfo.songName
                mvInfoSongName = mvInfo.getSongName();
                // read item.mvInfo.coverUrl
                mvInfoCoverUrl = mvInfo.getCoverUrl();
                // read item.mvInfo.singerNameList
                mvInfoSingerNameList = mvInfo.getSingerNameList();
            }
            if ((dirtyFlags & 0xdL) != 0) {

                    // read item.mvInfo.downloadStatusObservable
                    if (mvInfo != null) {
                        mvInfoDownloadStatusObservable = mvInfo.getDownloadStatusObservable();
                    }
                    // Registering slot 0 against the current status observable moves the change
                    // listener onto it; a null observable, from no item or no MvInfo, removes the
                    // registration.
                    updateRegistration(0, mvInfoDownloadStatusObservable);

                    // read item.mvInfo.downloadStatusObservable.get()
                    mvInfoDownloadStatusGet = ViewDataBinding.safeUnbox(mvInfoDownloadStatusObservable != null ? mvInfoDownloadStatusObservable.get() : null);

                    // A null observable or a null value unboxes to 0, which counts as below 82.
                    statusAtLeast82 = mvInfoDownloadStatusGet >= 82;
                // 0x80 marks a status of at least 82 and 0x40 the opposite; only 0x80 is read
                // again, in the in-progress test below.
                if ((dirtyFlags & 0xdL) != 0) {
                    if (statusAtLeast82) {
                          dirtyFlags |= 0x80L;
                    }
                    else {
                          dirtyFlags |= 0x40L;
                    }
                }
            }

            if ((dirtyFlags & 0xeL) != 0) {

                    // read item.mvInfo.downloadProgressObservable
                    if (mvInfo != null) {
                        mvInfoDownloadProgressObservable = mvInfo.getDownloadProgressObservable();
                    }
                    // Slot 1 tracks the progress field the same way, and its value likewise
                    // unboxes to 0 when absent.
                    updateRegistration(1, mvInfoDownloadProgressObservable);

                    // read item.mvInfo.downloadProgressObservable.get()
                    mvInfoDownloadProgressGet = ViewDataBinding.safeUnbox(mvInfoDownloadProgressObservable != null ? mvInfoDownloadProgressObservable.get() : null);
            }
        }
        // the progress widget takes the place of the button while the status is 82 or 83
        if ((dirtyFlags & 0x80L) == 0 || mvInfoDownloadStatusGet > 83) {
                // Cleared when the status was not at least 82 or is above 83, so the flag stays
                // true only for 82 and 83: status 83 keeps it true, while 84 or 0 clears it.
                downloadInProgress = false;
        }

        if ((dirtyFlags & 0xdL) != 0) {

                // A status below 82 forces false here too; outside a status-related pass this
                // value is never used.
                downloadInProgress = statusAtLeast82 ? downloadInProgress : false;

            if ((dirtyFlags & 0xdL) != 0) {
                if (downloadInProgress) {
                      dirtyFlags |= 0x20L;
                      dirtyFlags |= 0x200L;
                }
                else {
                      dirtyFlags |= 0x10L;
                      dirtyFlags |= 0x100L;
                }
            }
                // The two visibilities are opposites: while in progress the button is hidden and
                // the progress widget shown, otherwise the reverse.
                viewGONEViewVISIBLE = ((downloadInProgress) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                viewVISIBLEViewGONE = ((downloadInProgress) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // Runs only when the item changed or everything was invalidated. With a null item the
            // URL and texts are null and defaultCoverRes is 0; with a null MvInfo only the URL and
            // texts are null. These values are passed to the adapters as they are.
            ImageBindingAdapter.loadImage(this.coverImage, mvInfoCoverUrl, defaultCoverRes);
            this.downloadButton.setOnClickListener(itemOnClickItemClickListenerNull);
            TextViewBindingAdapter.setText(this.singerNameText, mvInfoSingerNameList);
            TextViewBindingAdapter.setText(this.songNameText, mvInfoSongName);
        }
        // A status change alone (0x1) reaches this step but not the image and text writes above.
        if ((dirtyFlags & 0xdL) != 0) {

            this.downloadButton.setVisibility(viewGONEViewVISIBLE);
            this.downloadProgress.setVisibility(viewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Called for progress changes, new items and full invalidations; the value is 0 when
            // no progress observable is present.
            ProgressBindingAdapter.bindProgress(this.downloadProgress, mvInfoDownloadProgressGet);
        }
    }

    /**
     * Holds the item for the download button's clicks; setItem returns the listener itself only
     * for a non-null item, so the caller gives the button either this listener or null.
     */
    public static class ItemClickListener implements android.view.View.OnClickListener {
        private MvClickHandler item;

        public ItemClickListener setItem(MvClickHandler value) {
            this.item = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the current item; the binding only installs this
            // listener after giving it a non-null item.
            this.item.onMvClick(arg0);
        }
    }
}
