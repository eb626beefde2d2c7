/*
 * Builds a pair of scaleX and scaleY animators that grow a view from a start scale (0.5 by
 * default) to full size, and leaves playing or combining them to the caller.
 */
package tv.lorvenor.homeui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleAnimators {

    private final float scale;

    public ScaleAnimators() {
        this(0.5f);
    }

    public ScaleAnimators(float scale) {
        this.scale = scale;
    }

    public Animator[] createScaleAnimators(View view) {
        return new ObjectAnimator[]{
                ObjectAnimator.ofFloat(view, "scaleX", scale, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", scale, 1f)
        };
    }


}
