/*
 * Session operations that send a message and join or leave a channel, each reporting through its
 * own listener and returning an int. It also has setters for the log sink and the channel event
 * callback.
 */
package normeria.yy.com.library;

import java.util.HashMap;

public interface SessionApi {
    int sendMessage(long topSid, long subSid, String message, HashMap<Long, String> attributes, JoinListener callback);
    int joinChannel(long topSid, long subSid, HashMap<Long, String> attributes, TimeListener callback);
    int leaveChannel(long topSid, long subSid, ProgressListener callback);
    void setLogSink(LogSink sink);
    void setChannelCallback(ChannelApi callback);
}
