/*
 * Binds one recent-accompaniment row. It reads a HomeRecentSongItem view model and the
 * HomeAccompanimentInfo that model returns, then writes text, images, visibility, checked state,
 * progress and click listeners into fifteen mapped views. A change comes in through setViewModel,
 * invalidateAll or one of six observable fields registered during executeBindings, and each of
 * these only sets a bit in mDirtyFlags and asks for a rebind. executeBindings then takes and
 * clears those bits under the object lock, recomputes only the values whose bits are set, and
 * writes only the matching views. Six small listener classes forward view clicks to view-model
 * methods; each is created once and re-pointed on every rebind.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.binding.DownloadProgressBindingAdapter;
import tv.lorvenor.homeui.binding.ImageBindingAdapter;
import tv.lorvenor.homeui.binding.ProgressTextBindingAdapter;
import tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem;
import tv.lorvenor.main.bean.HomeAccompanimentInfo;
import tv.lorvenor.widget.progressbar.DownloadProgressWidget;
import tv.lorvenor.widget.progressbar.PlayProgressBindings;
import tv.lorvenor.widget.progressbar.PlayProgressWidget;

/**
 * Passes eleven of the views to LayoutSongItemHomeRecentBinding and keeps the other four itself;
 * it writes and reads the viewModel field that class declares.
 */
public class AccompanimentItemBinding extends LayoutSongItemHomeRecentBinding {
    /**
     * With no included layouts and no id-only views, mapBindings finds every view through its
     * binding tag alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * The row root, taken from bindings[0]; it receives both the item click listener and the
     * long-click listener.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Shares its visibility with bottomDivider: both are shown only while the play state is 1.
     */
    @NonNull
    private final View topDivider;

    @NonNull
    private final View bottomDivider;

    /**
     * Shown only in edit mode; its checked state comes from info.isChecked(), and its clicks go to
     * onCheckChanged.
     */
    @NonNull
    private final AppCompatCheckBox checkBox;

    /**
     * The listener objects stay null until the first bind with a non-null view model; after that,
     * each rebind only re-points them at the current model instead of allocating new ones.
     */
    private ItemClickListener itemClickListener;

    private SecondaryClickListener secondaryClickListener;

    private LongClickListener longClickListener;

    private PrimaryClickListener primaryClickListener;

    private DeleteClickListener deleteClickListener;

    private ToggleClickListener toggleClickListener;

    // bits 0x1-0x20: observed fields, 0x40: view model, 0x80: invalidate all
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the view tree under root and collects the fifteen tagged views into an
     * array, indexed by binding tag, for the private constructor.
     */
    public AccompanimentItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private AccompanimentItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observable slots, matching the ids 0-5 used by updateRegistration
        // and onFieldChange; the casts must follow the parent constructor's parameter order.
        super(bindingComponent, root, 6
            , (DownloadProgressWidget) bindings[5]
            , (ImageView) bindings[14]
            , (ImageView) bindings[13]
            , (TextView) bindings[10]
            , (ImageView) bindings[2]
            , (ImageView) bindings[7]
            , (ImageView) bindings[11]
            , (TextView) bindings[9]
            , (PlayProgressWidget) bindings[4]
            , (ImageView) bindings[6]
            , (TextView) bindings[12]
        );
        // Clears the binding tag that mapBindings used to find each view, so the tag slot no
        // longer holds layout data.
        this.downloadProgress.setTag(null);
        this.hiResBadge.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.topDivider = (View) bindings[1];
        this.topDivider.setTag(null);
        this.bottomDivider = (View) bindings[3];
        this.bottomDivider.setTag(null);
        this.checkBox = (AppCompatCheckBox) bindings[8];
        this.checkBox.setTag(null);
        this.pitchIcon.setTag(null);
        this.singerName.setTag(null);
        this.coverImage.setTag(null);
        this.downloadButton.setTag(null);
        this.downloadStatusIcon.setTag(null);
        this.songName.setTag(null);
        this.playProgress.setTag(null);
        this.moreButton.setTag(null);
        this.tvDuration.setTag(null);
        // Attaches this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Replaces the initial -1 with the single invalidate-all bit. Every mask in
        // executeBindings includes 0x80, so the first pass binds every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, not OR: the 0x80 bit already forces every section to run, so any
            // bits set earlier are redundant.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Reports true from any change until the next executeBindings clears the flags.
     */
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((HomeRecentSongItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable HomeRecentSongItem viewModel) {
        // The model is stored before the lock is taken. The 0x40 bit then re-runs every section,
        // since every mask in executeBindings also contains 0x40.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(tv.lorvenor.homeui.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangePlayBuffering((ObservableField<Boolean>) object, fieldId);
            case 1:
                return onChangeDownloadStatus((ObservableField<Integer>) object, fieldId);
            case 2:
                return onChangeChecked((ObservableField<Boolean>) object, fieldId);
            case 3:
                return onChangeDownloadProgress((ObservableField<Integer>) object, fieldId);
            case 4:
                return onChangePlayState((ObservableField<Integer>) object, fieldId);
            case 5:
                return onChangeShowHomeEdit((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * Reacts only to BR._all, the id ObservableField.set reports for a whole-value change.
     * Returning true tells the base class to schedule a rebind.
     */
    private boolean onChangePlayBuffering(ObservableField<Boolean> viewModelPlayBuffering, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x2 re-runs the status section (mask 0xe2), which sets the visibility of the download
     * button, the more button and the progress widget, as well as the status icon.
     */
    private boolean onChangeDownloadStatus(ObservableField<Integer> viewModelDownloadStatus, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x4 only re-runs the checked-state section (mask 0xc4).
     */
    private boolean onChangeChecked(ObservableField<Boolean> viewModelChecked, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x8 re-runs the progress section (mask 0xc8), which feeds both downloadProgress and the
     * tvDuration progress text.
     */
    private boolean onChangeDownloadProgress(ObservableField<Integer> viewModelDownloadProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x10 re-runs the play-state section (mask 0xd0), which drives both dividers and
     * playProgress.
     */
    private boolean onChangePlayState(ObservableField<Integer> viewModelPlayState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x20 re-runs both the checkbox visibility and the whole status section, because edit
     * mode also hides the download button, the more button and the progress widget.
     */
    private boolean onChangeShowHomeEdit(ObservableField<Boolean> viewModelShowHomeEdit, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking a snapshot and clearing the flags under the lock means a change that arrives
            // during this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Read once, so the whole pass uses a single model even if setViewModel runs meanwhile.
        HomeRecentSongItem viewModel = this.viewModel;
        Boolean showHomeEdit = null;
        ObservableField<Boolean> showHomeEditField = null;
        ItemClickListener itemClick;
        SecondaryClickListener secondaryClick;
        LongClickListener longClick;
        PrimaryClickListener primaryClick;
        int downloaded;
        int notDownloaded;
        HomeAccompanimentInfo info;
        int checkBoxVisibility;
        int playState;
        ToggleClickListener toggleClick;
        boolean buffering;
        DeleteClickListener deleteClick;
        int bgColor;
        String singerNames;
        String fileSizeText;
        String coverUrl;
        boolean checked;
        long acpFileSize;
        int hiResVisibility;
        int pitchVisibility;
        String songTitle;
        int progress;
        int status;
        int dividerVisibility;
        // 0xff covers all eight dirty bits. If none is set, the else branch fills in defaults that
        // are never written, because every view write below is guarded by a mask inside 0xff.
        if ((0xffL & dirtyFlags) != 0L) {
            // Listeners are rebuilt only on a view-model change or invalidate-all. A null model
            // sends null listeners to every view, which removes the old handlers.
            if ((dirtyFlags & 0xc0L) != 0L && viewModel != null) {
                ItemClickListener itemListener;
                if (itemClickListener == null) {
                    itemListener = new ItemClickListener();
                    itemClickListener = itemListener;
                } else {
                    itemListener = itemClickListener;
                }
                itemClick = itemListener.setValue(viewModel);
                SecondaryClickListener secondaryListener;
                if (secondaryClickListener == null) {
                    secondaryListener = new SecondaryClickListener();
                    secondaryClickListener = secondaryListener;
                } else {
                    secondaryListener = secondaryClickListener;
                }
                secondaryClick = secondaryListener.setValue(viewModel);
                LongClickListener longListener;
                if (longClickListener == null) {
                    longListener = new LongClickListener();
                    longClickListener = longListener;
                } else {
                    longListener = longClickListener;
                }
                longClick = longListener.setValue(viewModel);
                PrimaryClickListener primaryListener;
                if (primaryClickListener == null) {
                    primaryListener = new PrimaryClickListener();
                    primaryClickListener = primaryListener;
                } else {
                    primaryListener = primaryClickListener;
                }
                primaryClick = primaryListener.setValue(viewModel);
                // The item position becomes the third argument of loadImageUrl.
                bgColor = viewModel.getPosition();
                DeleteClickListener deleteListener;
                if (deleteClickListener == null) {
                    deleteListener = new DeleteClickListener();
                    deleteClickListener = deleteListener;
                } else {
                    deleteListener = deleteClickListener;
                }
                deleteClick = deleteListener.setValue(viewModel);
                ToggleClickListener toggleListener;
                if (this.toggleClickListener == null) {
                    toggleListener = new ToggleClickListener();
                    this.toggleClickListener = toggleListener;
                } else {
                    toggleListener = this.toggleClickListener;
                }
                toggleClick = toggleListener.setValue(viewModel);
            } else {
                itemClick = null;
                secondaryClick = null;
                toggleClick = null;
                deleteClick = null;
                longClick = null;
                primaryClick = null;
                bgColor = 0;
            }
            // With a null model, info is null and every getter below falls back to null, 0 or
            // false.
            if (viewModel != null) {
                info = viewModel.getAccompaniment();
            } else {
                info = null;
            }
            if ((dirtyFlags & 0xc1L) != 0L) {
                ObservableField<Boolean> playBufferingField;
                if (info != null) {
                    playBufferingField = info.getPlayBuffering();
                } else {
                    playBufferingField = null;
                }
                // Registering the field in slot 0 makes its later set calls reach onFieldChange;
                // passing null drops the previous registration. safeUnbox turns a null value into
                // false.
                updateRegistration(0, playBufferingField);
                buffering = ViewDataBinding.safeUnbox(playBufferingField != null ? playBufferingField.get() : null);
            } else {
                buffering = false;
            }
            // Mask 0xe2 means download status, edit mode, view model or invalidate-all.
            long statusFlags = dirtyFlags & 0xe2L;
            if (statusFlags != 0L) {
                ObservableField<Integer> downloadStatusField;
                if (info != null) {
                    downloadStatusField = info.getDownloadStatusObservable();
                } else {
                    downloadStatusField = null;
                }
                updateRegistration(1, downloadStatusField);
                status = ViewDataBinding.safeUnbox(downloadStatusField != null ? downloadStatusField.get() : null);
                // Splits status into two complementary flags. For example, 84 gives downloaded=1
                // and notDownloaded=0, while 50 gives the reverse; a null field unboxes to 0 and
                // counts as not downloaded.
                if (status >= 82) {
                    downloaded = 1;
                } else {
                    downloaded = 0;
                }
                if (status < 82) {
                    notDownloaded = 1;
                } else {
                    notDownloaded = 0;
                }
                if (statusFlags != 0L) {
                    // The later stages read these branch markers: 0x20000 means downloaded,
                    // 0x200000 means not downloaded, and 0x400000 means downloaded again.
                    if (downloaded != 0) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0xe2L) != 0L) {
                    if (notDownloaded != 0) {
                        dirtyFlags = dirtyFlags | 0x200000L | 0x800000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x100000L | 0x400000L;
                    }
                }
            } else {
                notDownloaded = 0;
                downloaded = 0;
                status = 0;
            }
            // Registers the checked field in slot 2; a missing field or a null value leaves the
            // checkbox unchecked.
            if ((dirtyFlags & 0xc4L) != 0L) {
                ObservableField<Boolean> checkedField;
                if (info != null) {
                    checkedField = info.isChecked();
                } else {
                    checkedField = null;
                }
                updateRegistration(2, checkedField);
                checked = ViewDataBinding.safeUnbox(checkedField != null ? checkedField.get() : null);
            } else {
                checked = false;
            }
            // The row's static data (names, cover, size text, badges) is read only on a view-model
            // change or invalidate-all, so mutating those getters' sources without calling
            // setViewModel does not refresh them.
            long itemFlags = dirtyFlags & 0xc0L;
            if (itemFlags != 0L) {
                int bitrate;
                String pitchUrl;
                if (info != null) {
                    bitrate = info.getBitrate();
                    singerNames = info.getSingerNameList();
                    pitchUrl = info.getPitchUrl();
                    songTitle = info.getSongName();
                    fileSizeText = info.getFormattedFileSize();
                    coverUrl = info.getCoverUrl();
                } else {
                    singerNames = null;
                    pitchUrl = null;
                    songTitle = null;
                    fileSizeText = null;
                    coverUrl = null;
                    bitrate = 0;
                }
                int hiRes;
                // A bitrate of 320 or more shows hiResBadge (0 is View.VISIBLE, 8 is View.GONE);
                // 256 or a missing info hides it.
                if (bitrate >= 320) {
                    hiRes = 1;
                } else {
                    hiRes = 0;
                }
                // A null or empty pitch URL hides pitchIcon; any other value shows it.
                boolean pitchEmpty = TextUtils.isEmpty(pitchUrl);
                if (itemFlags != 0L) {
                    if (hiRes != 0) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                if (hiRes != 0) {
                    hiResVisibility = 0;
                } else {
                    hiResVisibility = 8;
                }
                boolean hasPitch = !pitchEmpty;
                if ((dirtyFlags & 0xc0L) != 0L) {
                    if (hasPitch) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if (!hasPitch) {
                    pitchVisibility = 8;
                } else {
                    pitchVisibility = 0;
                }
            } else {
                singerNames = null;
                songTitle = null;
                fileSizeText = null;
                coverUrl = null;
                hiResVisibility = 0;
                pitchVisibility = 0;
            }
            // The progress value and acpFileSize travel together, because
            // ProgressTextBindingAdapter needs both to build the tvDuration text.
            if ((dirtyFlags & 0xc8L) != 0L) {
                ObservableField<Integer> downloadProgressField;
                if (info != null) {
                    downloadProgressField = info.getDownloadProgressObservable();
                    acpFileSize = info.getAcpFileSize();
                } else {
                    downloadProgressField = null;
                    acpFileSize = 0L;
                }
                updateRegistration(3, downloadProgressField);
                progress = ViewDataBinding.safeUnbox(downloadProgressField != null ? downloadProgressField.get() : null);
            } else {
                progress = 0;
                acpFileSize = 0L;
            }
            long playStateFlags = dirtyFlags & 0xd0L;
            if (playStateFlags != 0L) {
                ObservableField<Integer> playStateField;
                if (info != null) {
                    playStateField = info.getPlayState();
                } else {
                    playStateField = null;
                }
                updateRegistration(4, playStateField);
                playState = ViewDataBinding.safeUnbox(playStateField != null ? playStateField.get() : null);
                int playing;
                // Only a play state of exactly 1 shows the dividers; 0, 2 or a null value (unboxed
                // to 0) hides both.
                if (playState == 1) {
                    playing = 1;
                } else {
                    playing = 0;
                }
                if (playStateFlags != 0L) {
                    if (playing != 0) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                if (playing == 0) {
                    dividerVisibility = 8;
                } else {
                    dividerVisibility = 0;
                }
            } else {
                playState = 0;
                dividerVisibility = 0;
            }
            // Mask 0xe0 means edit mode, view model or invalidate-all. The field value is also
            // kept in showHomeEdit for the later visibility stages.
            long editFlags = dirtyFlags & 0xe0L;
            if (editFlags != 0L) {
                if (info != null) {
                    showHomeEditField = info.getShowHomeEditFragmentBoolean();
                } else {
                    showHomeEditField = null;
                }
                updateRegistration(5, showHomeEditField);
                // A null field leaves showHomeEdit null, which safeUnbox treats as not editing, so
                // the checkbox is hidden.
                if (showHomeEditField != null) {
                    showHomeEdit = showHomeEditField.get();
                }
                boolean editing = ViewDataBinding.safeUnbox(showHomeEdit);
                if (editFlags != 0L) {
                    if (editing) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                if ((dirtyFlags & 0x8202000L) != 0L) {
                    if (editing) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                checkBoxVisibility = editing ? 0 : 8;
            } else {
                showHomeEdit = null;
                checkBoxVisibility = 0;
            }
        } else {
            // Reached only when no dirty bit is set; none of these defaults reach a view.
            toggleClick = null;
            itemClick = null;
            secondaryClick = null;
            songTitle = null;
            coverUrl = null;
            longClick = null;
            primaryClick = null;
            singerNames = null;
            info = null;
            showHomeEdit = null;
            fileSizeText = null;
            deleteClick = null;
            bgColor = 0;
            pitchVisibility = 0;
            hiResVisibility = 0;
            downloaded = 0;
            status = 0;
            notDownloaded = 0;
            checked = false;
            dividerVisibility = 0;
            acpFileSize = 0L;
            playState = 0;
            progress = 0;
            checkBoxVisibility = 0;
            buffering = false;
        }
        int downloading;
        // 0x20000 is present only when status >= 82, so downloading means status 82 through 86;
        // for example, 84 gives 1 and 90 gives 0.
        if ((dirtyFlags & 0x20000L) != 0L && status <= 86) {
            downloading = 1;
        } else {
            downloading = 0;
        }
        int notDownloading;
        // 0x400000 is present only when status >= 82, so this selects status above 86; status
        // below 82 is added further down.
        if ((dirtyFlags & 0x400000L) != 0L && status > 86) {
            notDownloading = 1;
        } else {
            notDownloading = 0;
        }
        int progressVisibility;
        // Runs only when status < 82. It gives the value the download button will use: GONE while
        // editing, VISIBLE otherwise.
        if ((dirtyFlags & 0x200000L) != 0L) {
            showHomeEditField = info != null ? info.getShowHomeEditFragmentBoolean() : showHomeEditField;
            updateRegistration(5, showHomeEditField);
            if (showHomeEditField != null) {
                showHomeEdit = showHomeEditField.get();
            }
            boolean editing = ViewDataBinding.safeUnbox(showHomeEdit);
            if ((dirtyFlags & 0xe0L) != 0L) {
                if (editing) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x8202000L) != 0L) {
                if (editing) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            if (editing) {
                progressVisibility = 8;
            } else {
                progressVisibility = 0;
            }
        } else {
            progressVisibility = 0;
        }
        long statusFlags = dirtyFlags & 0xe2L;
        int downloadButtonVisibility;
        if (statusFlags != 0L) {
            if (downloaded == 0) {
                downloading = 0;
            }
            // The download button shows only when status < 82 and edit mode is off. For example,
            // 50 while not editing gives VISIBLE, and 50 while editing or 90 gives GONE.
            downloadButtonVisibility = notDownloaded != 0 ? progressVisibility : 8;
            // After this line, notDownloading is true for every status outside 82-86.
            if (notDownloaded != 0) {
                notDownloading = 1;
            }
            if (statusFlags != 0L) {
                // 0x8000000 marks downloading and 0x2000 marks notDownloading. Every status lands
                // in exactly one of them, so the block at 618 always runs after a status pass.
                if (downloading != 0) {
                    dirtyFlags |= 0x8000000L;
                } else {
                    dirtyFlags |= 0x4000000L;
                }
            }
            if ((dirtyFlags & 0xe2L) != 0L) {
                if (notDownloading != 0) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
        } else {
            downloadButtonVisibility = 0;
            downloading = 0;
            notDownloading = 0;
        }
        // Recomputes the common control visibility as GONE while editing and VISIBLE otherwise,
        // which the more button and the progress widget then share.
        if ((dirtyFlags & 0x8002000L) != 0L) {
            if (info != null) {
                showHomeEditField = info.getShowHomeEditFragmentBoolean();
            }
            updateRegistration(5, showHomeEditField);
            // Prefers the field's current value and falls back to the value read earlier when the
            // field is null.
            boolean editing = ViewDataBinding.safeUnbox(showHomeEditField != null ? showHomeEditField.get() : showHomeEdit);
            if ((dirtyFlags & 0xe0L) != 0L) {
                if (editing) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x8202000L) != 0L) {
                if (editing) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            if (editing) {
                progressVisibility = 8;
            } else {
                progressVisibility = 0;
            }
        }
        long visibilityFlags = dirtyFlags & 0xe2L;
        int moreButtonVisibility;
        if (visibilityFlags != 0L) {
            // The more button shows for a status outside 82-86 when not editing. The progress
            // widget then stays visible only for 82-86 when not editing: status 84 shows only the
            // progress widget, 90 shows only the more button, and 50 shows the download and more
            // buttons.
            moreButtonVisibility = notDownloading != 0 ? progressVisibility : 8;
            if (downloading == 0) {
                progressVisibility = 8;
            }
        } else {
            progressVisibility = 0;
            moreButtonVisibility = 0;
        }
        // Static data and every listener are written only on a view-model change or
        // invalidate-all.
        if ((dirtyFlags & 0xc0L) != 0L) {
            this.downloadProgress.setOnClickListener(toggleClick);
            this.hiResBadge.setVisibility(hiResVisibility);
            this.rootLayout.setOnLongClickListener(longClick);
            this.rootLayout.setOnClickListener(itemClick);
            this.checkBox.setOnClickListener(secondaryClick);
            this.pitchIcon.setVisibility(pitchVisibility);
            TextViewBindingAdapter.setText(this.singerName, singerNames);
            ImageBindingAdapter.loadImageUrl(this.coverImage, coverUrl, bgColor);
            this.downloadButton.setOnClickListener(primaryClick);
            TextViewBindingAdapter.setText(this.songName, songTitle);
            this.moreButton.setOnClickListener(deleteClick);
            TextViewBindingAdapter.setText(this.tvDuration, fileSizeText);
        }
        // Same mask as the status stage, so the three visibilities computed there are always
        // written together.
        if (visibilityFlags != 0L) {
            this.downloadProgress.setVisibility(progressVisibility);
            this.downloadButton.setVisibility(downloadButtonVisibility);
            this.moreButton.setVisibility(moreButtonVisibility);
        }
        if ((dirtyFlags & 0xc8L) != 0L) {
            // Progress and file size both go to tvDuration here, after the 0xc0 block has already
            // set the file-size text, so on a full rebind the progress text is written last.
            DownloadProgressBindingAdapter.setDownloadProgress(this.downloadProgress, progress);
            ProgressTextBindingAdapter.setProgressText(this.tvDuration, progress, acpFileSize);
        }
        if ((dirtyFlags & 0xc2L) != 0L) {
            // The progress widget and the status icon both follow the same raw status integer.
            DownloadProgressBindingAdapter.setDownloadStatus(this.downloadProgress, status);
            ImageBindingAdapter.setDownloadIcon(this.downloadStatusIcon, status);
        }
        if ((dirtyFlags & 0xd0L) != 0L) {
            // Both dividers and playProgress follow the same play state.
            this.topDivider.setVisibility(dividerVisibility);
            this.bottomDivider.setVisibility(dividerVisibility);
            PlayProgressBindings.setPlayState(this.playProgress, playState);
        }
        if ((dirtyFlags & 0xc4L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.checkBox, checked);
        }
        if ((dirtyFlags & 0xe0L) != 0L) {
            // Written under the edit-mode mask, so a change to showHomeEdit alone still toggles
            // the checkbox.
            this.checkBox.setVisibility(checkBoxVisibility);
        }
        if ((dirtyFlags & 0xc1L) != 0L) {
            // Only the buffering field (slot 0) drives the loading state of playProgress.
            PlayProgressBindings.setLoadingState(this.playProgress, buffering);
        }
    }

    // Listener Stub Implementations
    public static class ItemClickListener implements android.view.View.OnClickListener{
        private tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value;
        /**
         * Returns null for a null model, so a view gets no listener rather than one without a
         * target.
         */
        public ItemClickListener setValue(tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards a tap on the row root to the model's onItemClick.
            this.value.onItemClick(arg0);
        }
    }
    public static class SecondaryClickListener implements android.view.View.OnClickListener{
        private tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value;
        public SecondaryClickListener setValue(tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards a checkbox tap to onCheckChanged; the checked value the checkbox shows is
            // still driven by info.isChecked().
            this.value.onCheckChanged(arg0);
        }
    }
    public static class LongClickListener implements android.view.View.OnLongClickListener{
        private tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value;
        public LongClickListener setValue(tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public boolean onLongClick(android.view.View arg0) {
            // Returns the model's answer, which tells Android whether the long press was consumed.
            return this.value.onItemLongClick(arg0);
        }
    }
    public static class PrimaryClickListener implements android.view.View.OnClickListener{
        private tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value;
        public PrimaryClickListener setValue(tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Attached to downloadButton, which is visible only while status < 82 and not editing.
            this.value.onDownloadClick(arg0);
        }
    }
    public static class DeleteClickListener implements android.view.View.OnClickListener{
        private tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value;
        public DeleteClickListener setValue(tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Attached to moreButton, so a tap on it calls onRecordClick.
            this.value.onRecordClick(arg0);
        }
    }
    public static class ToggleClickListener implements android.view.View.OnClickListener{
        private tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value;
        public ToggleClickListener setValue(tv.lorvenor.homeui.home.viewmodel.HomeRecentSongItem value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Attached to the downloadProgress widget, so a tap during a download calls
            // onDownloadToggle.
            this.value.onDownloadToggle(arg0);
        }
    }
}
