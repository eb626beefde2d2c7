/*
 * Holds an action chat message with its button text, icon sources and event, and maps the stored
 * icon number to a drawable.
 */
package tv.lorvenor.roomchat.bean;

import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;

import tv.lorvenor.roomchat.R;

@Keep
public class ActionMessageInfo extends BaseChatInfo {
    public String message;
    public String actionText;//操作按钮的文字信息
    public String iconUrl;
    @DrawableRes
    public int iconResId;

    /**
     * The button starts enabled.
     */
    public boolean buttonEnable = true;

    public tv.athena.core.event.Event actionMessage;

    @DrawableRes
    public int getIconRes() {
        // values above 1000 are taken as drawable resource ids, 1 and 2 select built-in icons
        if (iconResId > 1000) {
            return iconResId;
        }
        if (iconResId == 1) {
            return R.drawable.icon_music_notice;
        }
        if (iconResId == 2) {
            return R.drawable.icon_system_notice;
        }
        // Any other value, including 0 and negatives, falls back to the default portrait.
        return R.drawable.default_portrait;
    }
}
