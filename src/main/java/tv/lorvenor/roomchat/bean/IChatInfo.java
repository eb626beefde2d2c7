/*
 * Contract for chat entries: each supplies the content to display.
 */
package tv.lorvenor.roomchat.bean;

import android.support.annotation.Keep;

@Keep
public interface IChatInfo extends AdBeanMarker {

    CharSequence getShowContent();
}
