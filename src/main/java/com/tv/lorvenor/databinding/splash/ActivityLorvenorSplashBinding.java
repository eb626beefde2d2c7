/*
 * Abstract data-binding base for the splash layout: it keeps four child views as final fields
 * assigned once from constructor arguments, and a bindable viewModel field that subclasses set
 * through setViewModel.
 */
package com.tv.lorvenor.databinding.splash;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.splash.viewmodel.LorvenorSplashViewModel;

public abstract class ActivityLorvenorSplashBinding extends ViewDataBinding {
  @android.databinding.Bindable
  protected LorvenorSplashViewModel viewModel;

  @NonNull
  public final FrameLayout loginFragment;

  @NonNull
  public final ImageView splashImage;

  @NonNull
  public final TextView splashSkip;

  @NonNull
  public final TextView countdownText;

  protected ActivityLorvenorSplashBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
      , FrameLayout loginFragment
      , ImageView splashImage
      , TextView splashSkip
      , TextView countdownText
      ) {
    // The superclass receives the number of observed local fields; the subclass passes 1.
    super(_bindingComponent, _root, _localFieldCount);
    this.loginFragment = loginFragment;
    this.splashImage = splashImage;
    this.splashSkip = splashSkip;
    this.countdownText = countdownText;
  }
  /**
   * Marked Nullable: the subclass stores null like any other value and still rebinds.
   */
  public abstract void setViewModel(@Nullable LorvenorSplashViewModel viewModel);

}
