package tv.athena.platform.components;

import android.content.Intent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;

import tv.athena.core.activity.ActivityResultCallback;

/**
 * Base activity that hands activity results to the callbacks registered on it (share, third-party
 * login) until one of them takes the result, and tells them when it is destroyed.
 */
public class AeFragmentActivity extends RxAppCompatActivity {
    private final ArrayList<ActivityResultCallback> resultCallbacks = new ArrayList<>();

    public void registerCallback(ActivityResultCallback callback) {
        if (callback != null && !resultCallbacks.contains(callback)) {
            resultCallbacks.add(callback);
        }
    }

    public void setActivityResultCallback(ActivityResultCallback callback) {
        registerCallback(callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityResultCallback callback : new ArrayList<>(resultCallbacks)) {
            if (callback.onActivityResult(requestCode, resultCode, data != null ? data : new Intent())) {
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityResultCallback callback : resultCallbacks) {
            callback.onFinish();
            callback.onRelease();
        }
        resultCallbacks.clear();
    }
}
