package normeria.yy.com.library;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PushDispatcher calls these as push packets arrive, and calls none of them while no callback is
 * set on its shared instance.
 */
public interface ChannelApi {
    int joinChannel(long topSid, long subSid);
    int leaveChannel(long topSid, long subSid, long reason);
    int sendTextMessage(long fromUid, long topSid, long subSid, long timestamp, String message, HashMap<Long, String> attributes);
    int updateInfo(long type, long topSid, long subSid, HashMap<Long, String> info);
    int kickUsers(long topSid, long admin, ArrayList<Long> userIds, long reason, String reasonText, int kickOffType);
    int setMute(long topSid, long subSid, boolean mute, ArrayList<Long> userIds);
}
