/*
 * Declares the typed view references and the view model slot for the home screen binding, and
 * fills them once in the constructor from views a subclass has already located. Three of the
 * references are bindings of included layouts, and the constructor registers each one as contained
 * in this binding. Subclasses supply setViewModel and all of the binding logic.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.PageIndicatorView;
import com.tmall.ultraviewpager.UltraViewPager;

import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.homeui.musicplayer.PlayerBar;
import tv.lorvenor.widget.RatioFrameLayout;
import tv.lorvenor.widget.magicindicator.MagicIndicator;
import tv.lorvenor.widget.viewpager.SlideControlViewPager;

/**
 * Holds only final references and the bindable view model, so a subclass must resolve every view
 * before calling the constructor.
 */
public abstract class HomeBaseBinding extends ViewDataBinding {

	// views
	@NonNull
	public final AppBarLayout appBarLayout;
	@NonNull
	public final UltraViewPager bannerViewPager;
	@NonNull
	public final RatioFrameLayout bannerContainer;
	@NonNull
	public final CollapsingToolbarLayout collapsingToolbar;
	@NonNull
	public final TextView titleView;
	@NonNull
	public final ImageView logoView;
	@NonNull
	public final FrameLayout createKtvLayout;
	@NonNull
	public final PlayerBar playerBar;
	@NonNull
	public final View dividerView;
	@NonNull
	public final TextView leftTextView;
	@NonNull
	public final TextView rightTextView;
	@NonNull
	public final ImageView arrowView;
	@NonNull
	public final HomeHeaderBinding searchBarBinding;
	@NonNull
	public final HomeSearchBarBinding editAppbarBinding;
	@NonNull
	public final MagicIndicator tabIndicator;
	@NonNull
	public final SlideControlViewPager homeViewPager;
	@NonNull
	public final PageIndicatorView pageIndicator;
	@NonNull
	public final GuidanceProfileBindingBase guidanceBinding;

	// data
	@Bindable
	protected LorvenorHomeViewModel viewModel;

	/**
	 * localFieldCount is passed straight to ViewDataBinding, which uses it to size the observer
	 * slots that subclasses fill with updateRegistration.
	 */
	protected HomeBaseBinding(DataBindingComponent bindingComponent,
			View root, int localFieldCount, AppBarLayout appBarLayout,
			UltraViewPager bannerViewPager, RatioFrameLayout bannerContainer,
			CollapsingToolbarLayout collapsingToolbar, TextView titleView,
			ImageView logoView, FrameLayout createKtvLayout,
			PlayerBar playerBar, View dividerView, TextView leftTextView,
			TextView rightTextView, ImageView arrowView,
			HomeHeaderBinding searchBarBinding,
			HomeSearchBarBinding editAppbarBinding, MagicIndicator tabIndicator,
			SlideControlViewPager homeViewPager,
			PageIndicatorView pageIndicator,
			GuidanceProfileBindingBase guidanceBinding) {
		// The superclass has to be set up first, because setContainedBinding below relies on its
		// state.
		super(bindingComponent, root, localFieldCount);
		// views
		this.appBarLayout = appBarLayout;
		this.bannerViewPager = bannerViewPager;
		this.bannerContainer = bannerContainer;
		this.collapsingToolbar = collapsingToolbar;
		this.titleView = titleView;
		this.logoView = logoView;
		this.createKtvLayout = createKtvLayout;
		this.playerBar = playerBar;
		this.dividerView = dividerView;
		this.leftTextView = leftTextView;
		this.rightTextView = rightTextView;
		this.arrowView = arrowView;
		this.searchBarBinding = searchBarBinding;
		// Marking an included binding as contained makes it send its rebind requests through this
		// binding, so one pass covers parent and child together.
		setContainedBinding(this.searchBarBinding);
		this.editAppbarBinding = editAppbarBinding;
		setContainedBinding(this.editAppbarBinding);
		this.tabIndicator = tabIndicator;
		this.homeViewPager = homeViewPager;
		this.pageIndicator = pageIndicator;
		this.guidanceBinding = guidanceBinding;
		setContainedBinding(this.guidanceBinding);
	}

	/**
	 * Subclasses store the value in viewModel, mark it dirty and request a rebind; null is
	 * allowed.
	 */
	public abstract void setViewModel(@Nullable LorvenorHomeViewModel viewModel);

}
