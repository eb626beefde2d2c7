/*
 * Hosts the album list screen. It reads launch extras for the title bar colour, landscape
 * orientation and whether to show a right-side cancel button. On first creation it places an
 * AlbumPickFragment built from the same extras. launch starts the screen for a result, and both
 * the back key and the cancel button finish with RESULT_OK and no data.
 */
package tv.lorvenor.feedbackui.photopick;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tv.athena.widget.titlebar.SimpleTitleBar;
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity;
import tv.lorvenor.feedbackui.ui.R;

/**
 * 相册选取页
 */
public class AlbumPickActivity extends LorvenorBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_photo_pick_albums);
        // The launch extras survive recreation, so they are read every time. A bundle must exist,
        // or the next line throws.
        Bundle bundle = getIntent().getExtras();
        // A missing colour defaults to 0, which is passed straight to setBg.
        int colorResId  = bundle.getInt("params_theme_color_res_id", 0);


        if (bundle.getBoolean("params_request_landscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        SimpleTitleBar titleBar = findViewById(R.id.title_photo_pick);
        titleBar.setTitlte(getString(R.string.str_photos_album_pick_title));

        titleBar.setBg(colorResId);

        // The cancel button is shown unless this flag is present and true.
        boolean hideTitleRight = getIntent().getBooleanExtra("params_hide_title_right", false);
        if (!hideTitleRight) {
            View rightView = getLayoutInflater().inflate(R.layout.layout_titlebar_right_text_extra, null);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            TextView mRightButton = rightView.findViewById(R.id.tv_right_button);
            mRightButton.setText(getString(R.string.str_photos_album_pick_cancel));
            titleBar.setRightView(rightView);
        }

        // Only on first creation. After recreation the fragment manager restores the earlier
        // fragment with its saved state, and a new one would replace it.
        if (null == savedInstanceState) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.web_content, AlbumPickFragment.newInstance(getIntent().getExtras()), null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK with no data, as the cancel button does. A picked photo comes
        // back through AlbumPickFragment with data attached.
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Starts the screen for a result under requestCode. onCreate reads values from extras, so pass
     * a non-null bundle.
     */
    public static void launch(Activity activity, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, AlbumPickActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }
}
