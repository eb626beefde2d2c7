/*
 * Binds one song row. Setters store a Song, a SongItemListener, a CustomKey and a position, mark a
 * bit in mDirtyFlags and request a rebind. executeBindings reads the Song values selected by those
 * bits and pushes the cover, texts, tag icons, background, play progress and visibilities into the
 * views. Three click listeners share onPositionClick and are told apart by the id given at
 * construction. They read the listener, key and position at click time rather than during binding.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.listener.ItemClickListener;
import tv.lorvenor.homeui.song.binding.SongBindingAdapters;
import tv.lorvenor.homeui.song.binding.SongItemListener;
import tv.lorvenor.homeui.song.item.CustomKey;
import tv.lorvenor.homeui.song.viewmodel.Song;
import tv.lorvenor.widget.progressbar.PlayProgressBindings;
import tv.lorvenor.widget.progressbar.PlayProgressWidget;

public class SongItemBinding extends SongBaseBinding
		implements
			ItemClickListener.OnPositionClickListener {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		// No layouts are included. Only the extended cover view is located by id (slot 13); the
		// other views are found by binding tag.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.song_cover_extend, 13);
	}
	// views
	@NonNull
	private final ConstraintLayout rootLayout;
	@NonNull
	private final View coverView;
	@NonNull
	private final View playStatusView;
	@Nullable
	private final View.OnClickListener playClickListener;
	@Nullable
	private final View.OnClickListener downloadClickListener;
	@Nullable
	private final View.OnClickListener statusClickListener;
	// runtime
	private long mDirtyFlags = -1L;

	public SongItemBinding(@Nullable DataBindingComponent bindingComponent,
			@NonNull View root) {
		// mapBindings fills 14 slots from the row's view tree for the private constructor.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes,
				sViewsWithIds));
	}

	private SongItemBinding(DataBindingComponent bindingComponent, View root,
			Object[] bindings) {
		// One local field: slot 0 observes the Song.
		super(bindingComponent, root, 1 // localFieldCount
				, (ImageView) bindings[12] // qualityTagIcon
				, (ImageView) bindings[11] // scoreTagIcon
				, (ImageView) bindings[2] // coverImage
				, (ImageView) bindings[13] // coverExtend
				, (ImageView) bindings[6] // downloadStatusIcon
				, (ImageView) bindings[9] // downloadTagIcon
				, (TextView) bindings[7] // songName
				, (PlayProgressWidget) bindings[4] // playProgress
				, (ImageView) bindings[5] // actionIcon
				, (TextView) bindings[8] // songArtist
				, (TextView) bindings[10] // durationText
		);
		// Views located by binding tag have that tag cleared once they are mapped.
		this.moreView.setTag(null);
		// initialize root view controls
		this.rootLayout = (ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.coverView = (View) bindings[1];
		this.coverView.setTag(null);
		this.playStatusView = (View) bindings[3];
		this.playStatusView.setTag(null);
		this.likeView.setTag(null);
		this.shareView.setTag(null);
		this.playView.setTag(null);
		this.nextView.setTag(null);
		this.titleView.setTag(null);
		this.progressWidget.setTag(null);
		this.closeView.setTag(null);
		this.artistView.setTag(null);
		this.durationView.setTag(null);

		setRootTag(root);
		// listeners
		this.playClickListener = new ItemClickListener(this, 1);
		this.downloadClickListener = new ItemClickListener(this,
				2);
		this.statusClickListener = new ItemClickListener(this, 3);
		// The first pass starts from the full-refresh bit, so every view is set.
		invalidateAll();
	}

	/**
	 * Invalidate all
	 */
	@Override
	public void invalidateAll() {
		synchronized (this) {
			// 0x80 is part of every mask tested in executeBindings, and it is the only bit that
			// attaches the click listeners.
			this.mDirtyFlags = 0x80L;
		}
		requestRebind();
	}

	/**
	 * Invalidate if dirty flags is not empty.
	 */
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (this.mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set variable in data binding view.
	 */
	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		// @formatter:off
		if (BR.item == variableId) {
			// Each id goes to its typed setter. A value of the wrong type throws
			// ClassCastException from the cast, and null passes through.
			setSong((Song) variable);
		} else if (BR.handler == variableId) {
			setPlayHandler((SongItemListener) variable);
		} else if (BR.customKey == variableId) {
			setDownloadHandler((CustomKey) variable);
		} else if (BR.position == variableId) {
			setPosition((Integer) variable);
		} else {
			// Returning false tells the caller that this layout has no variable with that id.
			return false;
		}
		// @formatter:on
		return true;

	}

	/**
	 * Set song item view model.
	 *
	 * @param song {@linkplain Song}
	 */
	public void setSong(@Nullable Song song) {
		// Registering slot 0 before storing the song moves the property observer from the previous
		// song to this one, so its notifications reach onChangeSong.
		updateRegistration(0, song);
		super.song = song;
		synchronized (this) {
			// 0x1 marks the song as replaced and is part of every data mask, so every view driven
			// by the song is read again.
			this.mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(BR.song);
		super.requestRebind();
	}

	/**
	 * Set song item listener.
	 *
	 * @param handler {@linkplain tv.lorvenor.homeui.song.binding.SongItemListener}
	 */
	public void setPlayHandler(@Nullable SongItemListener handler) {
		super.presenter = handler;
		synchronized (this) {
			// The bits 0x2, 0x4 and 0x8 set here and by the next two setters fall outside every
			// mask in executeBindings. The listener, key and position are read by onPositionClick
			// when a click happens, not bound into views.
			this.mDirtyFlags |= 0x2L;
		}
		notifyPropertyChanged(BR.presenter);
		super.requestRebind();
	}

	/**
	 * Set song item key.
	 *
	 * @param handler {@linkplain CustomKey}
	 */
	public void setDownloadHandler(@Nullable CustomKey handler) {
		super.playHandler = handler;
		synchronized (this) {
			this.mDirtyFlags |= 0x4L;
		}
		notifyPropertyChanged(BR.playHandler);
		super.requestRebind();
	}

	/**
	 * Set item position.
	 *
	 * @param position {@linkplain Integer}
	 */
	public void setPosition(@Nullable Integer position) {
		this.position = position;
		synchronized (this) {
			this.mDirtyFlags |= 0x8L;
		}
		notifyPropertyChanged(BR.position);
		super.requestRebind();
	}

	/**
	 * On find field change.
	 */
	@Override
	protected boolean onFieldChange(int localFieldId, Object object,
			int fieldId) {
		switch (localFieldId) {
			case 0 :
				// @formatter:off
				return onChangeSong((tv.lorvenor.homeui.song.viewmodel.Song) object, fieldId);
			// @formatter:on
			default :
				break;
		}
		return false;
	}

	/**
	 * On find field change.
	 */
	private boolean onChangeSong(tv.lorvenor.homeui.song.viewmodel.Song item,
			int fieldId) {
		// A whole-object change refreshes every view driven by the song. Single-property changes
		// set narrower bits so only their view is updated: playBg sets 0x10 for the background,
		// showDownloadStatus sets 0x20 for playView's visibility, and downloadTag sets 0x40 for
		// nextView's image.
		if (fieldId == BR._all) {
			synchronized (this) {
				this.mDirtyFlags |= 0x1L;
			}
			return true;
		} else if (fieldId == BR.playBg) {
			synchronized (this) {
				this.mDirtyFlags |= 0x10L;
			}
			return true;
		} else if (fieldId == BR.showDownloadStatus) {
			synchronized (this) {
				this.mDirtyFlags |= 0x20L;
			}
			return true;
		} else if (fieldId == BR.downloadTag) {
			synchronized (this) {
				this.mDirtyFlags |= 0x40L;
			}
			return true;
		}
		// Other properties are ignored and request no rebind.
		return false;
	}

	/**
	 * Execute bindings
	 */
	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			// The bits are snapshotted and cleared under the lock, so a change made during this
			// pass schedules a new one.
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0;
		}

		Song song = super.song;
		SongItemListener presenter = super.presenter;
		CustomKey playHandler = super.playHandler;
		Integer position = this.position;
		String songName = null;
		int playStatusViewVisibility;
		int playBackground;
		int downloadStatusVisibility;
		int downloadTagInt;
		boolean isProgress;
		String showDuration;
		String artistName;
		int qualityHdTag;
		int songPlayStatus2;
		int scoreTag;
		String songCover;
		// 0xf1 covers full refresh, a new song and the three single-property bits. When none is
		// set, all values keep their defaults and nothing below is applied.
		if ((dirtyFlags & 0xf1L) != 0) {

			if ((dirtyFlags & 0x81L) != 0) {
				int songPlayStatus1;
				// A null song leaves the texts null and the numeric values 0, and these are then
				// applied to the views as they are.
				if (song != null) {
					songPlayStatus1 = song.getPlayStatus();
					songName = song.getSongName();
					isProgress = song.isLoading();
					showDuration = song.getShowLength();
					artistName = song.getSingerName();
					qualityHdTag = song.getQualityTag();
					songPlayStatus2 = song.getPlayStatus();
					scoreTag = song.getScoreTag();
					songCover = song.getCoverThumbnail();
				} else {
					songName = null;
					showDuration = null;
					artistName = null;
					songCover = null;
					songPlayStatus1 = 0;
					isProgress = false;
					qualityHdTag = 0;
					songPlayStatus2 = 0;
					scoreTag = 0;
				}

				// read song.playStatus == 0
				boolean songPlayStatus = songPlayStatus1 == 0;
				// Play status 0 hides playStatusView and any other value shows it; for example,
				// status 2 gives VISIBLE.
				if ((dirtyFlags & 0x81L) != 0) {
					if (songPlayStatus) {
						dirtyFlags |= 0x800L;
					} else {
						dirtyFlags |= 0x400L;
					}
				}

				// read song.playStatus == 0 ? View.GONE : View.VISIBLE
				playStatusViewVisibility = songPlayStatus ? 8 : 0;
			} else {
				// This branch runs when only playBg, showDownloadStatus or downloadTag changed.
				// These defaults are not applied because the 0x81 step is skipped.
				showDuration = null;
				artistName = null;
				songCover = null;
				playStatusViewVisibility = 0;
				isProgress = false;
				qualityHdTag = 0;
				songPlayStatus2 = 0;
				scoreTag = 0;
			}

			// The background is read on a full refresh, a new song or a playBg change; a null song
			// gives 0.
			if ((dirtyFlags & 0x91L) != 0 && song != null) {
				// read song.playBg
				playBackground = song.getPlayBg();
			} else {
				playBackground = 0;
			}

			// The download tag is read on a full refresh, a new song or a downloadTag change; a
			// null song gives 0.
			if ((dirtyFlags & 0xc1L) != 0 && song != null) {
				// read song.downloadTag
				downloadTagInt = song.getDownloadTag();
			} else {
				downloadTagInt = 0;
			}

			// The status flag is read on a full refresh, a new song or a showDownloadStatus
			// change; a null song counts as false.
			if ((dirtyFlags & 0xa1L) != 0) {
				boolean songShowDownloadStatus;
				if (song != null) {
					// read song.showDownloadStatus
					songShowDownloadStatus = song.isShowDownloadStatus();
				} else {
					songShowDownloadStatus = false;
				}
				if ((dirtyFlags & 0xa1L) != 0) {
					if (songShowDownloadStatus) {
						dirtyFlags |= 0x200L;
					} else {
						dirtyFlags |= 0x100L;
					}
				}

				// read song.showDownloadStatus ? View.VISIBLE : View.GONE
				downloadStatusVisibility = songShowDownloadStatus ? 0 : 8;
			} else {
				downloadStatusVisibility = 0;
			}
		} else {
			songCover = null;
			songName = null;
			artistName = null;
			showDuration = null;
			qualityHdTag = 0;
			playStatusViewVisibility = 0;
			scoreTag = 0;
			isProgress = false;
			songPlayStatus2 = 0;
			playBackground = 0;
			downloadStatusVisibility = 0;
			downloadTagInt = 0;
		}

		int defaultSongCover;
		if ((dirtyFlags & 0x81L) != 0) {
			// The default cover resource is supplied only on passes that also load the cover
			// thumbnail.
			defaultSongCover = R.drawable.default_song_cover;
		} else {
			defaultSongCover = 0;
		}
		if ((dirtyFlags & 0x81L) != 0) {
			// moreView receives the quality tag, likeView the score tag and shareView the cover
			// image. The progress widget receives both the loading flag and the play status.
			SongBindingAdapters.setImageResourceOrHide(this.moreView,
					qualityHdTag);
			this.playStatusView.setVisibility(playStatusViewVisibility);
			SongBindingAdapters.setImageResourceOrHide(this.likeView,
					scoreTag);
			SongBindingAdapters.loadImage(this.shareView, songCover,
					defaultSongCover);
			TextViewBindingAdapter.setText(this.titleView, songName);
			PlayProgressBindings.setLoadingState(this.progressWidget, isProgress);
			PlayProgressBindings.setPlayState(this.progressWidget, songPlayStatus2);
			TextViewBindingAdapter.setText(this.artistView, artistName);
			TextViewBindingAdapter.setText(this.durationView, showDuration);
		}
		if ((dirtyFlags & 0x91L) != 0) {
			// The background resource is applied on a full refresh, a new song or a playBg change.
			SongBindingAdapters.setBackgroundRes(this.rootLayout,
					playBackground);
		}
		if ((dirtyFlags & 0x80L) != 0) {
			// Listeners are attached only under 0x80, that is, after invalidateAll. coverView
			// triggers id 1, playView id 3 and closeView id 2.
			this.coverView.setOnClickListener(playClickListener);
			this.playView.setOnClickListener(statusClickListener);
			this.closeView.setOnClickListener(downloadClickListener);
		}
		if ((dirtyFlags & 0xa1L) != 0) {
			// playView's visibility follows showDownloadStatus: true gives VISIBLE, while false or
			// no song gives GONE.
			this.playView
					.setVisibility(downloadStatusVisibility);
		}
		if ((dirtyFlags & 0xc1L) != 0) {
			// nextView shows the download tag resource, which is 0 when there is no song.
			SongBindingAdapters.setImageResourceOrHide(this.nextView,
					downloadTagInt);
		}
	}

	@Override
	public final void onPositionClick(int sourceId, View view) {
		// Values are read when the click happens, so a row rebound to another song reports the new
		// song.
		switch (sourceId) {
			case 1 : {
				Song song = super.song;
				SongItemListener presenter = super.presenter;
				CustomKey playHandler = super.playHandler;

				// the event is only delivered when listener and key are set
				if (presenter != null && playHandler != null) {
					// Only the listener and the key are checked, so the song passed on may be
					// null.
					presenter.onSongClick(view, song, playHandler.getValue());
				}

				break;
			}
			case 2 : {
				Song song = super.song;
				SongItemListener presenter = super.presenter;
				Integer position = super.position;
				CustomKey playHandler = super.playHandler;

				if (presenter != null && playHandler != null) {
					String playHandlerValue = playHandler.getValue();
					// A null position unboxes to 0.
					presenter.onSongAction(view, song, ViewDataBinding.safeUnbox(position), playHandlerValue);
				}

				break;
			}
			// Id 3 is handled the same way as id 2, so playView and closeView both end in
			// onSongAction.
			case 3 : {
				Song song = super.song;
				SongItemListener presenter = super.presenter;
				Integer position = super.position;
				CustomKey playHandler = super.playHandler;

				if (presenter != null && playHandler != null) {
					String playHandlerValue = playHandler.getValue();
					presenter.onSongAction(view,
							song,
							ViewDataBinding.safeUnbox(position),
							playHandlerValue);
				}

				break;
			}
			default :
				break;
		}

	}
}
