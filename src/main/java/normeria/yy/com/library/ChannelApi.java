/*
 * Callback interface for channel events pushed to the client. PushDispatcher holds one as its
 * callback, and its handlers call these methods after decoding each push. Every method returns an
 * int, which the handlers ignore.
 */
package normeria.yy.com.library;

import java.util.ArrayList;
import java.util.HashMap;

public interface ChannelApi {
    int onChannelUserCount(long topSid, long totalCount);
    int onDisableChannelText(long topSid, long subSid, long status);
    int onTextChat(long timestamp, long fromUid, long topSid, long subSid, String message, HashMap<Long, String> attributes);
    int updateInfo(long type, long topSid, long subSid, HashMap<Long, String> info);
    int onKickOff(long topSid, long admin, ArrayList<Long> userIds, long reason, String reasonText, int kickOffType);
    int onDisableUserText(long topSid, long subSid, boolean disable, ArrayList<Long> userIds);
}
