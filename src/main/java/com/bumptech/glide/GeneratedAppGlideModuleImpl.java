/*
 * Passes Glide's app-level setup to a single ImageloaderAppGlideModule built in the constructor.
 * applyOptions, registerComponents and isManifestParsingEnabled each forward to that instance
 * unchanged, so any change to Glide's options belongs in that module. No module class is excluded.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import java.util.Collections;
import java.util.Set;
import tv.athena.imageloader.ImageloaderAppGlideModule;

@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final ImageloaderAppGlideModule appGlideModule;

  GeneratedAppGlideModuleImpl() {
    appGlideModule = new ImageloaderAppGlideModule();
    // The discovery message is written only when the "Glide" tag is loggable at DEBUG.
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: tv.athena.imageloader.ImageloaderAppGlideModule");
    }
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // An empty set means no module found elsewhere is skipped by class.
    return Collections.emptySet();
  }
}
