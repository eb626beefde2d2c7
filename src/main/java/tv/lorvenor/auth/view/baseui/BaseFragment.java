/*
 * Base fragment whose onDestroy dismisses the loading dialog held in loadingDialog and disposes
 * the subscriptions held in disposables. Both fields may be null, and each cleanup step checks for
 * null before acting, so a fragment that never set either field is destroyed without error.
 */
package tv.lorvenor.auth.view.baseui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.disposables.CompositeDisposable;

public class BaseFragment extends RxFragment {

    private LoadingDialog loadingDialog;
    CompositeDisposable disposables;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed before the subscriptions are disposed. Either step returns at
        // once when its field is null.
        dismissLoading();

        disposeRequests();
    }

    /**
     * 取消 加载dialog 展示
     */
    synchronized public void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }

        dismissDialog();
    }

    private void dismissDialog() {
        if (loadingDialog == null) {
            return;
        }

        // The AllowingStateLoss variant avoids the exception a plain dismiss throws once state has
        // been saved, which can already be the case by onDestroy.
        loadingDialog.dismissAllowingStateLoss();
    }

    /**
     * disposable的取消放在基类里面
     */
    public void disposeRequests() {
        if (disposables != null) {
            // After dispose, a CompositeDisposable disposes anything added to it later straight
            // away, so it cannot be reused for new requests.
            disposables.dispose();
        }
    }
}
