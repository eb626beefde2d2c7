/*
 * Maps the home layout's tagged views into twenty slots, passes them to the base binding, and
 * records pending work as bits in mDirtyFlags. Setters and observer callbacks (onFieldChange and
 * its helpers) only set bits and request a rebind. executeBindings later takes and clears the mask
 * under the lock, reads the view model fields whose bits are set, re-registers observers for them,
 * and applies visibilities and text. Edit mode and selection mode together decide the toolbar, the
 * follower flag shows the guidance layout, and the cache size drives the cache views. Included
 * bindings receive the view model when it may have changed and are executed at the end of every
 * pass.
 */
package tv.lorvenor.homeui.binding2;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.PageIndicatorView;
import com.tmall.ultraviewpager.UltraViewPager;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.homeui.musicplayer.PlayerBar;
import tv.lorvenor.widget.RatioFrameLayout;
import tv.lorvenor.widget.magicindicator.MagicIndicator;
import tv.lorvenor.widget.viewpager.SlideControlViewPager;

/**
 * Binds the home layout to LorvenorHomeViewModel and forwards the view model and lifecycle owner to
 * its three included bindings.
 */
public class HomeFragmentBinding extends HomeBaseBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	static {
		// The root (slot 0) includes three layouts, which land in binding slots 6, 7 and 8 in that
		// order; 20 is the total number of slots that mapBindings fills.
		sIncludes = new ViewDataBinding.IncludedLayouts(20);
		sIncludes.setIncludes(0, new String[]{"home_search_bar", "home_edit_appbar", "profile_guidance"},
				new int[]{6, 7, 8},
				new int[]{R.layout.home_search_bar, R.layout.home_edit_appbar, R.layout.profile_guidance});
		// Views that have an id but no binding expression get slots 9 to 19. Slots 1 to 5 are not
		// in this map and are found by binding tag, which the constructor clears later.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.appbar_layout, 9);
		sViewsWithIds.put(R.id.banner_view_pager_container, 10);
		sViewsWithIds.put(R.id.banner_view_pager, 11);
		sViewsWithIds.put(R.id.pageIndicatorView, 12);
		sViewsWithIds.put(R.id.home_tab_indicator, 13);
		sViewsWithIds.put(R.id.download_arrow, 14);
		sViewsWithIds.put(R.id.home_view_pager, 15);
		sViewsWithIds.put(R.id.custom_play_bar_home, 16);
		sViewsWithIds.put(R.id.createKtvLayout, 17);
		sViewsWithIds.put(R.id.createKtvBtn, 18);
		sViewsWithIds.put(R.id.createKtvBtn1, 19);
	}
	// views
	@NonNull
	private final ConstraintLayout constraintRoot;
	@NonNull
	private final LinearLayout bottomLayout;
	// runtime
	private long mDirtyFlags = -1L;

	/**
	 * mapBindings walks the view tree once and returns the views and included bindings by slot;
	 * the private constructor then casts and assigns them.
	 */
	public HomeFragmentBinding(@Nullable DataBindingComponent bindingComponent,
			@NonNull View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 20,
				sIncludes, sViewsWithIds));
	}

	private HomeFragmentBinding(DataBindingComponent bindingComponent,
			View root, Object[] bindings) {
		// A local field count of 8 reserves observer slots 0 to 7, which updateRegistration and
		// onFieldChange use. The casts follow the order of the base constructor's parameters, not
		// slot order.
		super(bindingComponent, root, 8 // localFieldCount
				, (AppBarLayout) bindings[9] // appbarLayout
				, (UltraViewPager) bindings[11] // bannerViewPager
				, (RatioFrameLayout) bindings[10] // bannerViewPagerContainer
				, (CollapsingToolbarLayout) bindings[1] // collapsingToolbar
				, (TextView) bindings[18] // createKtvBtn
				, (ImageView) bindings[19] // createKtvBtn1
				, (FrameLayout) bindings[17] // createKtvLayout
				, (PlayerBar) bindings[16] // customPlayBar
				, (View) bindings[3] // divider
				, (TextView) bindings[5] // downloadCacheSize
				, (TextView) bindings[4] // downloadCacheText
				, (ImageView) bindings[14] // downloadIcon
				, (HomeHeaderBinding) bindings[7] // editAppbar
				, (HomeSearchBarBinding) bindings[6] // includeSearchBar
				, (MagicIndicator) bindings[13] // tabIndicator
				, (SlideControlViewPager) bindings[15] // viewPager
				, (PageIndicatorView) bindings[12] // pageIndicatorView
				, (GuidanceProfileBindingBase) bindings[8] );
		// Views located by binding tag have that tag cleared once they are mapped.
		this.collapsingToolbar.setTag(null);
		this.dividerView.setTag(null);
		this.leftTextView.setTag(null);
		this.rightTextView.setTag(null);
		// initialize root view controls
		this.constraintRoot = (ConstraintLayout) bindings[0];
		this.constraintRoot.setTag(null);
		this.bottomLayout = (LinearLayout) bindings[2];
		this.bottomLayout.setTag(null);

		// setRootTag stores this binding on the root view so it can be found from the view, and
		// invalidateAll then marks everything dirty so that the first pass binds all views.
		setRootTag(root);
		invalidateAll();
	}

	/**
	 * Invalidate all
	 */
	@Override
	public void invalidateAll() {
		synchronized (this) {
			// 0x200 is the full-refresh bit. It appears in every mask that executeBindings tests
			// except 0x1000, and selection mode is still reached through the 0x309 branch.
			// Assigning the value instead of or-ing it drops bits that were already pending,
			// because a full pass covers them.
			this.mDirtyFlags = 1 * 0x200L;
		}
		// The included bindings are invalidated too, so the whole screen is redrawn, not only this
		// layout's own views.
		this.editAppbarBinding.invalidateAll();
		this.searchBarBinding.invalidateAll();
		this.guidanceBinding.invalidateAll();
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
		// Pending work exists if this mask is non-zero or if any included binding still has
		// bindings of its own to run.
		if (this.editAppbarBinding.hasPendingBindings()) {
			return true;
		}
		if (this.searchBarBinding.hasPendingBindings()) {
			return true;
		}
		if (this.guidanceBinding.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	/**
	 * Set variable in data binding view.
	 */
	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		// @formatter:off
		if (BR.viewModel == variableId) {
			// The cast throws ClassCastException when the value is not a LorvenorHomeViewModel;
			// null passes through.
			setViewModel((LorvenorHomeViewModel) variable);
		} else {
			// Returning false tells the caller that this layout has no variable with that id.
			return false;
		}
		// @formatter:on
		return true;

	}

	/**
	 * Set view model.
	 *
	 * @param viewModel {@linkplain LorvenorHomeViewModel}
	 */
	@Override
	public void setViewModel(@Nullable LorvenorHomeViewModel viewModel) {
		super.viewModel = viewModel;
		// 0x100 marks the view model as replaced. It is part of every mask except 0x1000, so all
		// fields are read again and registered against the new instance.
		synchronized (this) {
			this.mDirtyFlags |= 0x100L;
		}
		// notifyPropertyChanged informs outside observers of this binding. requestRebind schedules
		// executeBindings instead of running it at once.
		notifyPropertyChanged(BR.viewModel);
		super.requestRebind();
	}

	/**
	 * Set lifecycle owner to observe live data.
	 *
	 * @param lifecycleOwner {@linkplain LifecycleOwner}
	 */
	@Override
	public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
		// LiveData registrations here and in the included bindings are observed through this
		// owner. An included binding that never receives it would not react when its LiveData
		// values change.
		super.setLifecycleOwner(lifecycleOwner);
		this.editAppbarBinding.setLifecycleOwner(lifecycleOwner);
		this.searchBarBinding.setLifecycleOwner(lifecycleOwner);
		this.guidanceBinding.setLifecycleOwner(lifecycleOwner);
	}

	/**
	 * On find field change.
	 */
	@Override
	protected boolean onFieldChange(int localFieldId, Object object,
			int fieldId) {
		// Slot n sets bit 1 << n: 0 selectionMode, 1 guidance, 2 cacheSizeText, 3 recentEditMode,
		// 4 and 7 the app bars, 5 followerClick, 6 cacheSize.
		switch (localFieldId) {
			case 0 :
				// @formatter:off
				return onChangeSelectionMode((android.arch.lifecycle.MutableLiveData<Boolean>) object, fieldId);
			case 1 :
				return onChangeGuidanceBinding((tv.lorvenor.homeui.binding2.GuidanceProfileBindingBase) object, fieldId);
			case 2 :
				return onChangeCacheSizeText((android.databinding.ObservableField<String>) object, fieldId);
			case 3 :
				return onChangeRecentEditMode((android.arch.lifecycle.MutableLiveData<Boolean>) object, fieldId);
			case 4 :
				return onChangeEditAppbarBinding((HomeSearchBarBinding) object, fieldId);
			case 5 :
				return onChangeFollowerClick((android.arch.lifecycle.MutableLiveData<Boolean>) object, fieldId);
			case 6 :
				return onChangeCacheSize((android.databinding.ObservableField<Long>) object, fieldId);
			case 7:
				return onChangeSearchBarBinding((HomeHeaderBinding) object, fieldId);
			// Returning false for an unknown slot means no rebind is requested.
			default :
				break;
		}
		return false;
	}

	/**
	 * On find field change.
	 */
	private boolean onChangeSelectionMode(
			android.arch.lifecycle.MutableLiveData<Boolean> item, int fieldId) {
		// Only whole-object changes (BR._all) are handled. LiveData and ObservableField report
		// every new value that way, and any other id returns false, so no rebind follows.
		if (fieldId == BR._all) {
			synchronized (this) {
				this.mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	/**
	 * On find field change.
	 */
	private boolean onChangeGuidanceBinding(GuidanceProfileBindingBase item,
			int fieldId) {
		// Bit 0x2 is outside every mask in executeBindings, so it only makes hasPendingBindings
		// true and leads to the included bindings being executed.
		if (fieldId == BR._all) {
			synchronized (this) {
				this.mDirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}

	/**
	 * On find field change.
	 */
	private boolean onChangeCacheSizeText(
			android.databinding.ObservableField<String> item, int fieldId) {
		// Bit 0x4 belongs to the 0x304 mask, which rebuilds the bracketed cache text.
		if (fieldId == BR._all) {
			synchronized (this) {
				this.mDirtyFlags |= 0x4L;
			}
			return true;
		}
		return false;
	}

	/**
	 * On find field change.
	 */
	private boolean onChangeRecentEditMode(
			android.arch.lifecycle.MutableLiveData<Boolean> item, int fieldId) {
		// Bit 0x8 belongs to both the 0x309 toolbar mask and the 0x308 mask that swaps the bars.
		if (fieldId == BR._all) {
			synchronized (this) {
				this.mDirtyFlags |= 0x8L;
			}
			return true;
		}
		return false;
	}

	/**
	 * On find field change.
	 */
	private boolean onChangeEditAppbarBinding(HomeSearchBarBinding item,
			int fieldId) {
		// As with 0x2, bit 0x10 is tested by no mask in executeBindings.
		if (fieldId == BR._all) {
			synchronized (this) {
				this.mDirtyFlags |= 0x10L;
			}
			return true;
		}
		return false;
	}

	/**
	 * On find field change.
	 */
	private boolean onChangeFollowerClick(
			android.arch.lifecycle.MutableLiveData<Boolean> item, int fieldId) {
		// Bit 0x20 belongs to 0x320, which reads followerClick again and recomputes the guidance
		// visibility.
		if (fieldId == BR._all) {
			synchronized (this) {
				this.mDirtyFlags |= 0x20L;
			}
			return true;
		}
		return false;
	}

	/**
	 * On find field change.
	 */
	private boolean onChangeCacheSize(
			android.databinding.ObservableField<Long> item, int fieldId) {
		// Bit 0x40 belongs to 0x340, which reads cacheSize again.
		if (fieldId == BR._all) {
			synchronized (this) {
				this.mDirtyFlags |= 0x40L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeSearchBarBinding(HomeHeaderBinding headerBinding, int fieldId){
		// Bit 0x80 is also tested by no mask in executeBindings.
		if(fieldId == BR._all) {
			synchronized (this) {
				mDirtyFlags |= 0x80L;
			}
			return true;
		}
		return false;
	}

	/**
	 * Execute bindings
	 */
	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			// The mask is copied and cleared under the lock, so a change that arrives while views
			// are being updated sets a fresh bit and triggers another pass instead of being lost.
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0;
		}

		// The view model is read once into a local so that every branch in this pass uses the same
		// instance.
		LorvenorHomeViewModel viewModel = this.viewModel;
		int collapsingToolbarVisibility = 0;
		String cacheSizeTextValue;
		boolean recentEditModeValue;
		int cacheViewsVisibility;
		int guidanceVisibility;
		int searchBarVisibility;
		int editAppbarVisibility;
		// 0x36d combines the full-refresh bit, the view model bit and every field bit that this
		// block reads.
		if ((dirtyFlags & 0x36dL) != 0) {

			if ((dirtyFlags & 0x304L) != 0) {
				ObservableField<String> cacheSizeText;
				if (viewModel != null) {
					// read viewModel.cacheSizeText
					cacheSizeText = viewModel.getCacheSizeText();
				} else {
					cacheSizeText = null;
				}
				// Registering slot 2 again moves observation to the field of the current view
				// model; passing null drops the old observer.
				updateRegistration(2, cacheSizeText);
				// shown as "(" + cacheSizeText + ")"
				String openedText = "(" + (cacheSizeText != null ? cacheSizeText.get() : null);
				// For a value "12MB" the label reads "(12MB)". With no view model or an unset
				// value, string concatenation gives "(null)".
				cacheSizeTextValue = openedText + ")";
			} else {
				cacheSizeTextValue = null;
			}

			if ((dirtyFlags & 0x309L) != 0) {
				android.arch.lifecycle.MutableLiveData<Boolean> recentEditMode;
				if (viewModel != null) {
					// read viewModel.recentEditMode
					recentEditMode = viewModel.getRecentEditMode();
				} else {
					recentEditMode = null;
				}
				updateLiveDataRegistration(3, recentEditMode);
				// safeUnbox turns a null value into false, so a missing view model or unset value
				// counts as not in edit mode.
				recentEditModeValue = ViewDataBinding.safeUnbox(
						recentEditMode != null
								? recentEditMode.getValue()
								: null);
				if ((dirtyFlags & 0x308L) != 0) {
					if (recentEditModeValue) {
						dirtyFlags = dirtyFlags | 0x800L | 0x80000L;
					} else {
						dirtyFlags = dirtyFlags | 0x400L | 0x40000L;
					}
				}
				if ((dirtyFlags & 0x309L) != 0) {
					if (recentEditModeValue) {
						// 0x1000 is set only when recentEditMode is false. Selection mode is read
						// below only in that case, since the toolbar is hidden otherwise.
						dirtyFlags |= 0x2000L;
					} else {
						dirtyFlags |= 0x1000L;
					}
				}
				if ((dirtyFlags & 0x308L) != 0) {
					// read recentEditMode ? View.GONE : View.VISIBLE
					searchBarVisibility = recentEditModeValue ? 8 : 0;
					// read recentEditMode ? View.VISIBLE : View.GONE
					editAppbarVisibility = recentEditModeValue ? 0 : 8;
				} else {
					// This branch runs when only selection mode changed (bit 0x1). These defaults
					// are never applied, because the step that applies them tests 0x308.
					searchBarVisibility = 0;
					editAppbarVisibility = 0;
				}
			} else {
				recentEditModeValue = false;
				searchBarVisibility = 0;
				editAppbarVisibility = 0;
			}

			if ((dirtyFlags & 0x320L) != 0) {
				android.arch.lifecycle.MutableLiveData<Boolean> followerClick;
				if (viewModel != null) {
					// read viewModel.followerClick
					followerClick = viewModel.getFollowerClick();
				} else {
					followerClick = null;
				}
				// With slot 5 registered, a later value change comes back in through
				// onChangeFollowerClick.
				updateLiveDataRegistration(5, followerClick);
				boolean followerClickValue = ViewDataBinding
						.safeUnbox(followerClick != null
								? followerClick.getValue()
								: null);
				if ((dirtyFlags & 0x320L) != 0) {
					if (followerClickValue) {
						dirtyFlags |= 0x8000L;
					} else {
						dirtyFlags |= 0x4000L;
					}
				}

				// read followerClick ? View.VISIBLE : View.GONE
				guidanceVisibility = followerClickValue ? 0 : 8;
			} else {
				guidanceVisibility = 0;
			}

			if ((dirtyFlags & 0x340L) != 0) {
				ObservableField<Long> cacheSize;
				if (viewModel != null) {
					// read viewModel.cacheSize
					cacheSize = viewModel.getCacheSize();
				} else {
					cacheSize = null;
				}
				updateRegistration(6, cacheSize);
				// A null field or value unboxes to 0, which hides the cache views. For example,
				// 2048 gives VISIBLE and 0 gives GONE.
				boolean hasCache = ViewDataBinding
						.safeUnbox(cacheSize != null
								? cacheSize.get()
								: null) > 0L;
				if ((dirtyFlags & 0x340L) != 0) {
					if (hasCache) {
						dirtyFlags |= 0x20000L;
					} else {
						dirtyFlags |= 0x10000L;
					}
				}

				// read cacheSize > 0 ? View.VISIBLE : View.GONE
				cacheViewsVisibility = hasCache ? 0 : 8;
			} else {
				cacheViewsVisibility = 0;
			}
		} else {
			// No relevant bit is set, so these defaults exist only for definite assignment; every
			// apply step below is skipped because its mask is clear.
			cacheSizeTextValue = null;
			recentEditModeValue = false;
			editAppbarVisibility = 0;
			searchBarVisibility = 0;
			cacheViewsVisibility = 0;
			guidanceVisibility = 0;
		}

		int selectionModeVisibility;
		// Selection mode is read only when the edit-mode branch above left the toolbar to it.
		if ((dirtyFlags & 0x1000L) != 0) {
			android.arch.lifecycle.MutableLiveData<Boolean> selectionMode;
			if (viewModel != null) {
				// read viewModel.selectionMode
				selectionMode = viewModel.getSelectionMode();
			} else {
				selectionMode = null;
			}
			// Slot 0 is registered again only on this path. While edit mode is on, the previous
			// selection-mode registration is left as it was.
			updateLiveDataRegistration(0, selectionMode);
			boolean selectionModeValue = ViewDataBinding
					.safeUnbox(selectionMode != null
							? selectionMode.getValue()
							: null);
			if ((dirtyFlags & 0x1000L) != 0) {
				if (selectionModeValue) {
					dirtyFlags |= 0x200000L;
				} else {
					dirtyFlags |= 0x100000L;
				}
			}

			// read selectionMode ? View.VISIBLE : View.GONE
			selectionModeVisibility = selectionModeValue ? 0 : 8;
		} else {
			selectionModeVisibility = 0;
		}

		if ((dirtyFlags & 0x309L) != 0) {
			// The toolbar is hidden during the recent edit mode. Otherwise it shows only in
			// selection mode.
			collapsingToolbarVisibility = recentEditModeValue
					? (8)
					: selectionModeVisibility;
		}
		if ((dirtyFlags & 0x309L) != 0) {
			// For example, edit mode false with selection mode true gives 0 (VISIBLE), while edit
			// mode true gives 8 whatever the selection mode is.
			this.collapsingToolbar.setVisibility(collapsingToolbarVisibility);
		}
		if ((dirtyFlags & 0x340L) != 0) {
			// The divider and both cache text views share one visibility derived from cacheSize.
			this.dividerView.setVisibility(cacheViewsVisibility);
			this.leftTextView.setVisibility(cacheViewsVisibility);
			this.rightTextView.setVisibility(cacheViewsVisibility);
		}
		if ((dirtyFlags & 0x304L) != 0) {
			// The text is written only when 0x304 is dirty, so unrelated changes do not rewrite
			// the label.
			TextViewBindingAdapter.setText(this.leftTextView,
					cacheSizeTextValue);
		}
		if ((dirtyFlags & 0x308L) != 0) {
			// The two included bars get opposite visibilities from recentEditMode. The bottom
			// layout takes the same value as editAppbarBinding's root, so both hide while edit
			// mode is on.
			this.searchBarBinding.getRoot().setVisibility(editAppbarVisibility);
			this.editAppbarBinding.getRoot().setVisibility(searchBarVisibility);
			this.bottomLayout.setVisibility(searchBarVisibility);
		}
		if ((dirtyFlags & 0x300L) != 0) {
			// 0x300 is set only by invalidateAll and setViewModel, so the included bindings
			// receive the view model only when it may have changed.
			this.searchBarBinding.setViewModel(viewModel);
			this.editAppbarBinding.setViewModel(viewModel);
			this.guidanceBinding.setViewModel(viewModel);
		}
		if ((dirtyFlags & 0x320L) != 0) {
			// The guidance root is shown only while followerClick holds true.
			this.guidanceBinding.getRoot().setVisibility(guidanceVisibility);
		}
		// The included bindings run last, after their view model and visibility have been set
		// above, so they bind against current values in the same pass.
		executeBindingsOn(this.editAppbarBinding);
		executeBindingsOn(this.searchBarBinding);
		executeBindingsOn(this.guidanceBinding);
	}

}
