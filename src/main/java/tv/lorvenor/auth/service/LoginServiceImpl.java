/*
 * A login service that either opens the login activity, passing the caller's source as an intent
 * extra, or returns a ThirdPartyFragment configured through its argument bundle; init and onLogin
 * do nothing.
 */
package tv.lorvenor.auth.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;

import tv.athena.annotations.TypeMarker;
import tv.athena.core.service.IService;
import tv.lorvenor.auth.LoginMainActivity;
import tv.lorvenor.auth.api.ILoginService;
import tv.lorvenor.auth.view.ThirdPartyFragment;

@TypeMarker
public class LoginServiceImpl implements IService, ILoginService {

    @Override
    public void init() {

    }

    /**
     * 跳转到登录界面
     */
    @Override
    public void startLoginActivity(Activity act, String source) {
        Intent intent = new Intent(act, LoginMainActivity.class);
        // The fixed key "source" carries the caller's identifier to LoginMainActivity.
        intent.putExtra("source", source);
        // Started through ActivityCompat with a basic options bundle rather than act.startActivity
        // directly.
        ActivityCompat.startActivity(act, intent, ActivityOptionsCompat.makeBasic().toBundle());
    }

    /**
     * 获取登录的fragment
     */
    @Override
    public Fragment getLoginFragment(String fromTitle, boolean showSkip, String source) {
        ThirdPartyFragment fragment = new ThirdPartyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromTitle", fromTitle);
        // Keys here and in the fragment must match.
        bundle.putBoolean("showSkip", showSkip);
        bundle.putString("source", source);
        // Values go in as arguments rather than fields, so the framework restores them when it
        // recreates the fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onLogin() {

    }
}
