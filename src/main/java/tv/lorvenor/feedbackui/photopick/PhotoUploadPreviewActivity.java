/*
 * Shows an ImagePagerFragment over the whole content area. It is built from the photo list in
 * params_preview_photos and the start index in params_preview_position, which defaults to 0.
 */
package tv.lorvenor.feedbackui.photopick;

import android.os.Bundle;

import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity;

/**
 * Swipe preview of the photos PhotoPickLauncher.startPhotoPreview hands in.
 */
public class PhotoUploadPreviewActivity extends LorvenorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second pager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ImagePagerFragment.newInstance(
                            getIntent().getStringArrayListExtra("params_preview_photos"),
                            getIntent().getIntExtra("params_preview_position", 0)))
                    .commitAllowingStateLoss();
        }
    }
}
