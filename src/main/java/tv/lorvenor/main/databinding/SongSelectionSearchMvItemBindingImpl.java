/*
 * Binds one MvSelectionAction to the MV search-result row. It shows song name, singer names and
 * cover from the item's MvInfo, wires the action button to onActionClick, and follows two
 * observable fields on that MvInfo. Dirty bits are 0x1 for download status, 0x2 for download
 * progress, 0x4 for the item and 0x8 for all. The masks 0xc, 0xd and 0xe decide which views a pass
 * touches. Observable changes arrive through onFieldChange, which sets the bit for its slot and
 * lets the base class schedule executeBindings. Status also decides whether the button or the
 * progress widget is shown, and the two always take opposite visibilities.
 */
package tv.lorvenor.main.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;

/**
 * 媒体库搜索结果--mv ---数据绑定view
 */
public class SongSelectionSearchMvItemBindingImpl extends SongSelectionSearchMvItemBinding {

    @android.support.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the divider is registered here, because it is found by id rather than by a binding tag.
     */
    @android.support.annotation.Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @android.support.annotation.NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    /**
     * Created on first use and reused; each bind points it at the current item.
     */
    private MvItemClickListener clickListener;
    // 待执行绑定的脏标记位
    private long mDirtyFlags = -1L;

    static {
        // The divider takes slot 6 in the bindings array and is never bound to data.
        sViewsWithIds.put(R.id.item_divider, 6);
    }

    public SongSelectionSearchMvItemBindingImpl(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // Seven views: 0 root, 1 cover, 2 song name, 3 singer name, 4 progress widget, 5 action
        // button, 6 divider.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private SongSelectionSearchMvItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local observable slots: 0 for download status and 1 for download progress; the views
        // are passed in the base constructor's order: divider, cover, button, progress, song,
        // singer.
        super(bindingComponent, root, 2
                , (android.widget.TextView) bindings[6], (tv.lorvenor.widget.imageview.XuanCornerImageView) bindings[1], (android.widget.Button) bindings[5], (tv.lorvenor.widget.progressbar.MvDownloadProgressWidget) bindings[4], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[3]);
        this.rootLayout = ((android.support.constraint.ConstraintLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.coverImage.setTag(null);
        this.actionButton.setTag(null);
        this.downloadProgress.setTag(null);
        this.singerName.setTag(null);
        this.songName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 lies inside every mask (0xc, 0xd, 0xe), so a full rebind refreshes every bound
            // view.
            mDirtyFlags = 0x8L;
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
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable) {
        boolean variableSet = true;
        if (BR.item == variableId) {
            setItem((tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@android.support.annotation.Nullable tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction item) {
        this.item = item;
        synchronized (this) {
            // 0x4 marks the item as replaced; it also falls in the 0xd and 0xe masks, so the
            // status and progress observables are re-registered against the new MvInfo.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    /**
     * 数据绑定方法-依赖变量发生变化时
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot numbers match the updateRegistration calls in executeBindings.
        switch (localFieldId) {
            case 0: {
                return onChangeDownloadStatus((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            }
            case 1: {
                return onChangeDownloadProgress((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangeDownloadStatus(android.databinding.ObservableField<java.lang.Integer> DownloadStatus, int fieldId) {
        // An ObservableField reports a change with BR._all, so only that id marks status dirty;
        // returning true tells the base class to schedule a rebind.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDownloadProgress(android.databinding.ObservableField<java.lang.Integer> DownloadProgress, int fieldId) {
        // Same as the status case, but it sets bit 0x2, which only the progress bar branch reads.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * 数据绑定-view绑定执行
     */
    @Override
    protected void executeBindings() {
        // The flags are taken and reset under the lock, so changes made during this pass set fresh
        // bits for the next one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction item = this.item;
        java.lang.Integer downloadProgressGetValue = null;
        java.lang.String itemMvInfoSingerNameList = null;
        tv.lorvenor.main.bean.MvInfo itemMvInfo = null;
        java.lang.String itemMvInfoSongName = null;
        int itemMvInfoObservableField = 0;
        int downloadProgressObservableField = 0;
        int downloadProgressObservableGet = 0;
        java.lang.String itemMvInfoCoverUrl = null;
        android.databinding.ObservableField<java.lang.Integer> downloadStatusObservableField = null;
        boolean visibilityDownloadStatus = false;
        java.lang.Integer downloadStatusObservableField1 = null;
        android.databinding.ObservableField<java.lang.Integer> downloadProgressObservableField1 = null;
        MvItemClickListener itemClickListener = null;
        boolean visibilityDownloadStatus1 = false;
        int visibilityDownloadStatusGoneVisible = 0;
        int visibilityDownloadStatusVisibleGone = 0;

        // 0xf covers all four source bits; when none is set, every value below stays at its
        // default and no later branch applies.
        if ((dirtyFlags & 0xfL) != 0) {

            // 0xc means the item changed or everything is dirty; the listener and the from value
            // are needed only for those views.
            if ((dirtyFlags & 0xcL) != 0 && item != null) {
                if (clickListener == null) {
                    clickListener = new MvItemClickListener();
                }
                itemClickListener = clickListener.withItem(item);
                itemMvInfoObservableField = item.getFrom();
            }
            // MvInfo is read on any dirty pass because the status and progress branches also need
            // it to reach their observables.
            if (item != null) {
                itemMvInfo = item.getMvInfo();
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (itemMvInfo != null) {
                    itemMvInfoSongName = itemMvInfo.getSongName();
                    itemMvInfoCoverUrl = itemMvInfo.getCoverUrl();
                    itemMvInfoSingerNameList = itemMvInfo.getSingerNameList();
                }
            }
            if ((dirtyFlags & 0xdL) != 0) {
                if (itemMvInfo != null) {
                    downloadStatusObservableField = itemMvInfo.getDownloadStatusObservable();
                }
                // Re-registering moves the observer to the current MvInfo's status field; passing
                // null drops any earlier registration in slot 0.
                updateRegistration(0, downloadStatusObservableField);
                if (downloadStatusObservableField != null) {
                    downloadStatusObservableField1 = downloadStatusObservableField.get();
                }
                // safeUnbox turns a null status into 0, so a missing status falls below 82 and the
                // button stays visible.
                downloadProgressObservableGet = android.databinding.ViewDataBinding.safeUnbox(downloadStatusObservableField1);
                visibilityDownloadStatus1 = (downloadProgressObservableGet) >= (82);
                if ((dirtyFlags & 0xdL) != 0) {
                    if (visibilityDownloadStatus1) {
                        // 0x80 and 0x40 are local bits recording which side of 82 the status fell
                        // on; only 0x80 is checked further down.
                        dirtyFlags |= 0x80L;

                    } else {
                        dirtyFlags |= 0x40L;

                    }
                }
                if (!visibilityDownloadStatus1) {
                    visibilityDownloadStatus = false;
                } else {
                    visibilityDownloadStatus = true;
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (itemMvInfo != null) {
                    downloadProgressObservableField1 = itemMvInfo.getDownloadProgressObservable();
                }
                // Slot 1 follows the progress field the same way; a null field or value unboxes to
                // 0 for the bar.
                updateRegistration(1, downloadProgressObservableField1);
                if (downloadProgressObservableField1 != null) {
                    downloadProgressGetValue = downloadProgressObservableField1.get();
                }
                downloadProgressObservableField = android.databinding.ViewDataBinding.safeUnbox(downloadProgressGetValue);
            }
        }
        // 下载状态在 82~83 之间时显示进度条、隐藏操作按钮
        if ((dirtyFlags & 0x80L) != 0) {
            if (downloadProgressObservableGet > 83) {
                visibilityDownloadStatus1 = false;
            } else {
                visibilityDownloadStatus1 = true;
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // A status below 82 never set 0x80, and this forces the result to false again as a
            // guard.
            if (!visibilityDownloadStatus) {
                visibilityDownloadStatus1 = false;
            }
            if ((dirtyFlags & 0xdL) != 0) {
                if (visibilityDownloadStatus1) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x100L;
                }
            }
            // Example: status 82 makes the result true, so the button is GONE and the progress
            // widget is VISIBLE; any status outside 82 to 83 gives the reverse.
            if (!visibilityDownloadStatus1) {
                visibilityDownloadStatusGoneVisible = android.view.View.VISIBLE;
            } else {
                visibilityDownloadStatusGoneVisible = android.view.View.GONE;
            }
            if (!visibilityDownloadStatus1) {
                visibilityDownloadStatusVisibleGone = android.view.View.GONE;
            } else {
                visibilityDownloadStatusVisibleGone = android.view.View.VISIBLE;
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // With no item or no MvInfo, the url is null and from is 0 when they reach the image
            // adapter.
            tv.lorvenor.main.binding.ImageBindingAdapter.loadImage(this.coverImage, itemMvInfoCoverUrl, itemMvInfoObservableField);
            // A null listener, from a null item, removes the button's click handler.
            this.actionButton.setOnClickListener(itemClickListener);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.singerName, itemMvInfoSingerNameList);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.songName, itemMvInfoSongName);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Visibility is applied only when status, item or all is dirty, so a progress-only
            // change (0x2) leaves it alone.
            this.actionButton.setVisibility(visibilityDownloadStatusGoneVisible);
            this.downloadProgress.setVisibility(visibilityDownloadStatusVisibleGone);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // A progress-only change reaches this point, so only the bar is updated.
            tv.lorvenor.main.binding.ProgressBindingAdapter.bindProgress(this.downloadProgress, downloadProgressObservableField);
        }
    }

    /**
     * Forwards the clicked view to the item's onActionClick.
     */
    public static class MvItemClickListener implements android.view.View.OnClickListener {
        private tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction item;

        public MvItemClickListener withItem(tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction item) {
            this.item = item;
            // Null for a null item, so the caller can clear the button's listener directly.
            return (item == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.item.onActionClick(arg0);
        }
    }
}
