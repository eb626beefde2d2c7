package tv.lorvenor.auth.api;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Login entry points: start the login activity with a source label, get a login fragment, and a
 * no-argument onLogin callback.
 */
public interface ILoginService {
    /**
     * 启动LoginActivity
     * @param context 上下文
     * @param from 启动LoginActivity的来源
     */
    public void startLoginActivity(Activity context, String from);

    public Fragment getLoginFragment(String fromTitle, boolean showSkip, String source);

    public void onLogin();

}
