/*
 * Fills one song-list item from an MvClickHandler and its MvInfo, and keeps it current as three
 * ObservableFields on the MvInfo change: the queued flag, the download status and the download
 * progress. Pending changes are bits in dirtyFlags: 1, 2 and 4 for those fields, 8 for a new view
 * model and 16 for invalidateAll. setViewModel and onFieldChange set bits and request a rebind.
 * executeBindings later reads and clears the bits, re-registers listeners on the current fields
 * and updates only the views whose inputs changed. The choose button forwards clicks to the
 * handler through one reused ChosenItemClickListener.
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
import tv.lorvenor.main.R;
import tv.lorvenor.main.bean.MvInfo;
import tv.lorvenor.main.binding.ImageBindingAdapter;
import tv.lorvenor.main.binding.ProgressBindingAdapter;
import tv.lorvenor.widget.imageview.XuanCornerImageView;
import tv.lorvenor.widget.progressbar.MvDownloadProgressWidget;

public class LayoutSongSelectionMvChosenHistoryItemBindingImpl extends LayoutSongSelectionMvChosenHistoryItemBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views located by id rather than by binding tag; mapBindings stores each one in the slot
     * given here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Created on the first executeBindings that has a non-null handler and reused afterwards; init
     * swaps the handler it calls.
     */
    private LayoutSongSelectionMvChosenHistoryItemBindingImpl.ChosenItemClickListener clickListener;
    /**
     * Starts at -1 with all bits set, so bindings count as pending until the constructor's
     * invalidateAll replaces the value with 16.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final ConstraintLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.item_divider, 7);
    }

    public LayoutSongSelectionMvChosenHistoryItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 8-slot array: slot 0 is the root, slots 1 to 6 are the tagged views
        // and slot 7 is the view mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private LayoutSongSelectionMvChosenHistoryItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable fields watched, matching local field ids 0 to 2 in
        // onFieldChange.
        super(bindingComponent, root, 3, (TextView) bindings[7], (XuanCornerImageView) bindings[1], (Button) bindings[6], (MvDownloadProgressWidget) bindings[5], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[4]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tags that mapBindings used to find the views, so they do not stay on the
        // views.
        this.rootLayout.setTag(null);
        this.coverImage.setTag(null);
        this.chooseButton.setTag(null);
        this.downloadProgress.setTag(null);
        this.nameText.setTag(null);
        this.singerText.setTag(null);
        this.queuedText.setTag(null);
        // setRootTag links the root view back to this binding, and invalidateAll then schedules
        // the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override // android.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: any pending bits are replaced by the full-rebind bit 16,
            // which each input mask in executeBindings (24, 25, 27, 28, 31) includes.
            this.dirtyFlags = 16;
        }
        requestRebind();
    }

    @Override // android.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit means executeBindings still has work to do.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // android.databinding.ViewDataBinding
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // viewModel is the only variable this layout has, and false tells the caller the id is
        // unknown. A value that is not an MvClickHandler throws ClassCastException.
        if (BR.viewModel != variableId) {
            return false;
        }
        setViewModel((MvClickHandler) variable);
        return true;
    }

    @Override // tv.lorvenor.main.databinding.LayoutSongSelectionMvChosenHistoryItemBinding
    public void setViewModel(@Nullable MvClickHandler ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 8 marks the handler as changed. notifyPropertyChanged informs observers of this
            // binding before the rebind is scheduled.
            this.dirtyFlags |= 8;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override // android.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids follow the updateRegistration calls in executeBindings: 0 is the queued flag,
        // 1 the download status and 2 the download progress. Returning true makes ViewDataBinding
        // request a rebind.
        if (localFieldId == 0) {
            return onChangeItemQueued((ObservableField) object, fieldId);
        }
        if (localFieldId == 1) {
            return onChangeDownloadStatus((ObservableField) object, fieldId);
        }
        if (localFieldId != 2) {
            return false;
        }
        return onChangeDownloadProgress((ObservableField) object, fieldId);
    }

    private boolean onChangeItemQueued(ObservableField<Boolean> observableField, int fieldId) {
        // ObservableField reports value changes with BR._all, so only that id sets bit 1; any
        // other id returns false and causes no rebind.
        if (fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDownloadStatus(ObservableField<Integer> observableField, int fieldId) {
        // Same rule, setting bit 2 for the download status.
        if (fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDownloadProgress(ObservableField<Integer> observableField, int fieldId) {
        // Same rule, setting bit 4 for the progress.
        if (fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    @Override // android.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags2;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so a change that arrives during this
            // pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags2 = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MvClickHandler viewModel = this.viewModel;
        LayoutSongSelectionMvChosenHistoryItemBindingImpl.ChosenItemClickListener chosenItemClickListener;
        int drawableRes;
        MvInfo mvInfo;
        String songName;
        String coverUrl;
        ObservableField<Boolean> observableField;
        Boolean itemQueuedValue;
        int downloadStatus;
        boolean downloadComplete;
        int progress;
        String singerNameList;
        int i;
        // Mask 31 covers bits 1 to 16, so any changed input re-reads the handler's MvInfo. Mask 24
        // (new handler or full rebind) gates the listener, the default cover, the name, the singer
        // and the cover URL.
        if ((31 & dirtyFlags2) != 0) {
            long j = dirtyFlags2 & 24;
            // A null handler leaves the listener null, which clears the button's click listener,
            // and the default cover resource 0.
            if (j != 0 && viewModel != null) {
                LayoutSongSelectionMvChosenHistoryItemBindingImpl.ChosenItemClickListener listener;
                if (this.clickListener == null) {
                    listener = new LayoutSongSelectionMvChosenHistoryItemBindingImpl.ChosenItemClickListener();
                    this.clickListener = listener;
                } else {
                    listener = this.clickListener;
                }
                chosenItemClickListener = listener.init(viewModel);
                drawableRes = viewModel.getDefaultCoverRes();
            } else {
                chosenItemClickListener = null;
                drawableRes = 0;
            }
            if (viewModel != null) {
                mvInfo = viewModel.getMvInfo();
            } else {
                mvInfo = null;
            }
            if (j != 0 && mvInfo != null) {
                songName = mvInfo.getSongName();
                coverUrl = mvInfo.getCoverUrl();
                singerNameList = mvInfo.getSingerNameList();
            } else {
                songName = null;
                coverUrl = null;
                singerNameList = null;
            }
            // Mask 25: queued field changed, new handler or full rebind.
            long queuedDirty = dirtyFlags2 & 25;
            if (queuedDirty != 0) {
                if (mvInfo != null) {
                    observableField = mvInfo.isItemQueued();
                } else {
                    observableField = null;
                }
                // Re-registers slot 0 on the current MvInfo's queued field and drops the old
                // registration; a null field just removes the listener.
                updateRegistration(0, observableField);
                if (observableField != null) {
                    itemQueuedValue = observableField.get();
                } else {
                    itemQueuedValue = null;
                }
                // safeUnbox turns a null Boolean into false, so a missing field reads as not
                // queued.
                boolean itemQueued = ViewDataBinding.safeUnbox(itemQueuedValue);
                if (queuedDirty != 0) {
                    if (itemQueued) {
                        dirtyFlags2 |= 64;
                    } else {
                        dirtyFlags2 |= 32;
                    }
                }
                // queuedText is VISIBLE (0) when the item is queued and GONE (8) otherwise.
                if (itemQueued) {
                    i = 0;
                } else {
                    i = 8;
                }
            } else {
                observableField = null;
                i = 0;
                itemQueuedValue = null;
            }
            // Mask 27: status, queued, handler or full rebind. The button and progress visibility
            // depend on status and the queued flag together.
            long statusDirty = dirtyFlags2 & 27;
            if (statusDirty != 0) {
                ObservableField<Integer> observableField2;
                if (mvInfo != null) {
                    observableField2 = mvInfo.getDownloadStatusObservable();
                } else {
                    observableField2 = null;
                }
                updateRegistration(1, observableField2);
                downloadStatus = ViewDataBinding.safeUnbox(observableField2 != null ? observableField2.get() : null);
                // downloadComplete records only that status is at least 82; a null status unboxes
                // to 0 and so gives false.
                if (downloadStatus >= 82) {
                    downloadComplete = true;
                } else {
                    downloadComplete = false;
                }
                if (statusDirty != 0) {
                    if (downloadComplete) {
                        dirtyFlags2 |= 16384;
                    } else {
                        dirtyFlags2 |= 8192;
                    }
                }
            } else {
                downloadStatus = 0;
                downloadComplete = false;
            }
            // Mask 28: progress changed, new handler or full rebind.
            if ((dirtyFlags2 & 28) != 0) {
                ObservableField<Integer> observableField3;
                if (mvInfo != null) {
                    observableField3 = mvInfo.getDownloadProgressObservable();
                } else {
                    observableField3 = null;
                }
                updateRegistration(2, observableField3);
                // A null progress field or value unboxes to 0.
                progress = ViewDataBinding.safeUnbox(observableField3 != null ? observableField3.get() : null);
            } else {
                progress = 0;
            }
        } else {
            mvInfo = null;
            songName = null;
            coverUrl = null;
            downloadStatus = 0;
            downloadComplete = false;
            progress = 0;
            singerNameList = null;
            observableField = null;
            chosenItemClickListener = null;
            drawableRes = 0;
            itemQueuedValue = null;
            i = 0;
        }
        // downloading while the status lies between 82 and 83
        boolean isDownloading;
        // Bit 16384 was set above only when status reached 82 on this pass, and the upper bound
        // adds the other limit, so status 81 and status 84 both give false.
        if ((dirtyFlags2 & 16384) != 0 && downloadStatus <= 83) {
            isDownloading = true;
        } else {
            isDownloading = false;
        }
        if ((dirtyFlags2 & 27) != 0) {
            if (!downloadComplete) {
                isDownloading = false;
            }
            if ((dirtyFlags2 & 27) != 0) {
                if (isDownloading) {
                    dirtyFlags2 = dirtyFlags2 | 256 | 4096;
                } else {
                    dirtyFlags2 = dirtyFlags2 | 128 | 2048;
                }
            }
        } else {
            isDownloading = false;
        }
        int chooseButtonVisibility;
        int hiddenIfQueued;
        // 2304 combines bits 256 and 2048, and one of them is set above whenever mask 27 is dirty,
        // so this block runs exactly when visibility must be recomputed.
        if ((dirtyFlags2 & 2304) != 0) {
            if (mvInfo != null) {
                observableField = mvInfo.isItemQueued();
            }
            chooseButtonVisibility = 0;
            updateRegistration(0, observableField);
            // If the field is still null the earlier unboxed value is used, and null still means
            // false.
            boolean itemQueued2 = ViewDataBinding.safeUnbox(observableField != null ? observableField.get() : itemQueuedValue);
            if ((dirtyFlags2 & 25) != 0) {
                if (itemQueued2) {
                    dirtyFlags2 |= 64;
                } else {
                    dirtyFlags2 |= 32;
                }
            }
            boolean notQueued = !itemQueued2;
            if ((dirtyFlags2 & 2304) != 0) {
                if (notQueued) {
                    dirtyFlags2 |= 1024;
                } else {
                    dirtyFlags2 |= 512;
                }
            }
            // hiddenIfQueued is GONE (8) for a queued item and VISIBLE (0) otherwise; it limits
            // both the progress widget and the button.
            if (!notQueued) {
                hiddenIfQueued = 8;
            } else {
                hiddenIfQueued = 0;
            }
        } else {
            chooseButtonVisibility = 0;
            hiddenIfQueued = 0;
        }
        long visibilityDirty = dirtyFlags2 & 27;
        int downloadProgressVisibility;
        if (visibilityDirty != 0) {
            // At most one of progress and button shows: while downloading it is the progress
            // widget, otherwise the button, and a queued item hides both. Example: status 82, not
            // queued gives progress 0 and button 8; status 90, not queued gives progress 8 and
            // button 0; any status while queued gives 8 for both.
            downloadProgressVisibility = isDownloading ? hiddenIfQueued : 8;
            chooseButtonVisibility = isDownloading ? 8 : hiddenIfQueued;
        } else {
            downloadProgressVisibility = 0;
        }
        // Cover, click listener and texts change only with a new handler or a full rebind, never
        // on observable field updates.
        if ((dirtyFlags2 & 24) != 0) {
            ImageBindingAdapter.loadImage(this.coverImage, coverUrl, drawableRes);
            this.chooseButton.setOnClickListener(chosenItemClickListener);
            TextViewBindingAdapter.setText(this.nameText, songName);
            TextViewBindingAdapter.setText(this.singerText, singerNameList);
        }
        if (visibilityDirty != 0) {
            this.chooseButton.setVisibility(chooseButtonVisibility);
            this.downloadProgress.setVisibility(downloadProgressVisibility);
        }
        // The progress value is pushed whenever mask 28 is dirty, even while the widget is hidden.
        if ((28 & dirtyFlags2) != 0) {
            ProgressBindingAdapter.bindProgress(this.downloadProgress, progress);
        }
        if ((dirtyFlags2 & 25) != 0) {
            // Applied only for mask 25, so a status or progress change alone leaves queuedText
            // untouched.
            this.queuedText.setVisibility(i);
        }
    }

    public static class ChosenItemClickListener implements android.view.View.OnClickListener {
        private MvClickHandler viewModel;

        /**
         * Returns null for a null handler, so setOnClickListener clears the click; otherwise
         * returns this same instance holding the new handler.
         */
        public LayoutSongSelectionMvChosenHistoryItemBindingImpl.ChosenItemClickListener init(MvClickHandler value) {
            this.viewModel = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Passes the clicked view to the handler stored by the last init.
            this.viewModel.onMvClick(arg0);
        }
    }
}
