// Stand-in for android.viewbinding.ViewBinding (the viewbinding artifact, left out of the build):
// the supertype of ViewDataBinding in data binding 9.x.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
