package android.viewbinding;

import android.view.View;

/** A type which binds the views in a layout. */
public interface ViewBinding {
  View getRoot();
}
