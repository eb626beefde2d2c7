/*
 * Runs one pick-and-process round. onCreate chooses a controller by act_style_key (1 gives
 * PhotoEditController, any other value TakePhotoController), shows its view and opens
 * AlbumPickActivity with this activity's extras. A picked result goes to the controller's onResult
 * with take_photo_method_key, default 1. A cancelled or empty result calls onCancel and finishes
 * here.
 */
package tv.lorvenor.feedbackui.photopick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity;

/**
 * Host of the take/crop controllers: opens the album, hands the picked paths to its controller,
 * which sets the result and finishes.
 */
public class PictureTakerActivity extends LorvenorBaseActivity {

    public interface Controller {
        View createView();

        void onResult(String[] paths, int mode);

        void onCancel();
    }

    private Controller controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = getIntent().getIntExtra("act_style_key", 0) == 1
                ? new PhotoEditController(this) : new TakePhotoController(this, true);
        setContentView(controller.createView());
        // The album opens only on first creation, so recreating the activity does not open it
        // again.
        if (savedInstanceState == null) {
            retake();
        }
    }

    public void retake() {
        AlbumPickActivity.launch(this, 1, getIntent().getExtras());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("params_selected_paths");
        // Every request code is treated as the album's result. A null intent, a missing list or an
        // empty list counts as a cancel.
        if (resultCode == RESULT_OK && paths != null && !paths.isEmpty()) {
            controller.onResult(paths.toArray(new String[0]), getIntent().getIntExtra("take_photo_method_key", 1));
        } else {
            controller.onCancel();
            finish();
        }
    }
}
