/*
 * Defines wire messages for sessions, channels, rooms and users as nested classes, each
 * implementing Marshallable and reporting a numeric message id through getMessageId. Incoming
 * messages fill their public fields in unmarshal by popping values from an Unpack. Outgoing ones
 * push their fields onto a Pack in marshal. Several classes fill in only one of the two directions
 * and leave the other body empty. UserAttributes, StringListItem and StringMap report id 0 and are
 * decoded as nested values inside other messages, and two enums convert integer codes to modes and
 * back. The order of push and pop calls is the wire layout, so reordering lines changes the
 * format.
 */
package normeria.yy.com.library.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import normeria.yy.com.library.packet.MarshalContainer;
import normeria.yy.com.library.packet.Marshallable;
import normeria.yy.com.library.packet.Pack;
import normeria.yy.com.library.packet.Uint16;
import normeria.yy.com.library.packet.Uint32;
import normeria.yy.com.library.packet.Uint64;
import normeria.yy.com.library.packet.Uint8;
import normeria.yy.com.library.packet.UnmarshalContainer;
import normeria.yy.com.library.packet.Unpack;

public class SessRequest {

    /**
     * Decodes, in order, a 32-bit session id, a 32-bit sequence, a 64-bit user id and a 32-bit
     * status code. The status code is turned into a textstatus through getMode, so an unexpected
     * code still yields a mode instead of failing.
     */
    public static class TextStatusSetRequest implements Marshallable {
        public static int messageId = 270797;
        public Uint32 sessionId = new Uint32(0);
        public Uint32 sequence = new Uint32(0);
        public Uint64 userId = new Uint64(0);
        /**
         * Starts as getMode(1), which is ENABLEALL, until unmarshal replaces it.
         */
        public textstatus status = textstatus.getMode(1);

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
            sessionId = is.popUint32();
            sequence = is.popUint32();
            userId = is.popUint64();
            // The Uint32 is narrowed with intValue before mapping: 1 gives ENABLEALL, while 2, 0
            // or 7 all give DISABLEALL.
            status = textstatus.getMode(is.popUint32().intValue());

        }
    }

    /**
     * Maps ENABLEALL to 1 and DISABLEALL to 2; getValue and getMode round-trip for exactly these
     * two codes.
     */
    public static enum textstatus {
        ENABLEALL, DISABLEALL;

        public int getValue() {
            if (this == ENABLEALL) {
                return 1;
            }
            if (this == DISABLEALL) {
                return 2;
            }
            // Reached only by a constant without a branch above; with the two current constants
            // every call returns earlier.
            return 2;
        }

        public static textstatus getMode(int value) {
            switch (value) {
                case 1:
                    return ENABLEALL;
                case 2:
                    return DISABLEALL;
                // Every code other than 1 lands on DISABLEALL, so decoding a status never throws
                // here.
                default:
                    return DISABLEALL;
            }
        }
    }

    /**
     * Decodes session id, sequence and a 64-bit user id, then a boolean flag, then a collection of
     * 64-bit user ids.
     */
    public static class SessionUserListRequest implements Marshallable {
        public static int messageId = 270285;
        public Uint32 sessionId = new Uint32(0);
        public Uint32 sequence = new Uint32(0);
        public Uint64 userId = new Uint64(0);
        public boolean enabled = false;
        public ArrayList<Uint64> userIds = new ArrayList<>();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
            sessionId = is.popUint32();
            sequence = is.popUint32();
            userId = is.popUint64();
            enabled = is.popBoolean();
            // The decoded ids go into the list object already held by userIds, which the helper
            // receives as its target; the field itself is not reassigned.
            UnmarshalContainer.unmarshalColUint64(is, userIds);

        }
    }

    /**
     * Decodes session id and sequence followed by a map from Uint32 keys to Uint32 values.
     */
    public static class SessionAttributeRequest implements Marshallable {
        public static int messageId = 512461;
        public Uint32 sessionId = new Uint32(0);
        public Uint32 sequence = new Uint32(0);
        public HashMap<Uint32, Uint32> attributes = new HashMap<>();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
            sessionId = is.popUint32();
            sequence = is.popUint32();
            // Entries are stored in a HashMap, so the order in which keys arrived on the wire is
            // not kept.
            UnmarshalContainer.unmarshalMapUint32Uint32(is, attributes);

        }
    }

    /**
     * Outgoing acknowledgement whose body is just the session id; unmarshal reads nothing.
     */
    public static class SessionAck implements Marshallable {
        public static int messageId = 512205;
        public Uint32 sessionId = new Uint32(0);

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
            // The session id is the only value written, so the receiver sees a single 32-bit field
            // after the message id.
            os.push(sessionId);
        }

        @Override
        public void unmarshal(Unpack is) {

        }
    }

    /**
     * Outgoing message whose layout is text first, then channel id, user id and flags, then a map
     * from Uint32 keys to strings.
     */
    public static class ChannelMessageRequest implements Marshallable {
        public static int messageId = 282061;
        /**
         * Holds a distinct empty String object; it compares equal to "" with equals but not with
         * ==.
         */
        public String text = new String("");
        public Uint32 channelId = new Uint32(0);
        public Uint32 userId = new Uint32(0);
        public Uint32 flags = new Uint32(0);
        public HashMap<Uint32, String> names = new HashMap<>();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
            os.push(text);
            os.push(channelId);
            os.push(userId);
            os.push(flags);
            // The names map comes last, after the four fixed fields; any change to the order here
            // changes what a receiver must read.
            MarshalContainer.marshalMapUint32String(os, names);
        }

        @Override
        public void unmarshal(Unpack is) {

        }
    }

    /**
     * Same fields and marshal layout as ChannelMessageRequest; only the message id differs.
     */
    public static class ChannelMessageNotify implements Marshallable {
        public static int messageId = 281805;
        public String text = new String("");
        public Uint32 channelId = new Uint32(0);
        public Uint32 userId = new Uint32(0);
        public Uint32 flags = new Uint32(0);
        public HashMap<Uint32, String> names = new HashMap<>();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
            os.push(text);
            os.push(channelId);
            os.push(userId);
            os.push(flags);
            MarshalContainer.marshalMapUint32String(os, names);
        }

        @Override
        public void unmarshal(Unpack is) {

        }
    }

    /**
     * Has no fields, so neither marshal nor unmarshal touches the stream and the message id alone
     * carries the meaning.
     */
    public static class HeartbeatRequest implements Marshallable {
        public static int messageId = 3137794;

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
        }
    }

    /**
     * Nested value reporting id 0, read as a map of Uint8 keys to Uint32 values followed by a map
     * of Uint8 keys to strings.
     */
    public static class UserAttributes implements Marshallable {
        public HashMap<Uint8, Uint32> attributes = new HashMap<>();
        public HashMap<Uint8, String> stringAttributes = new HashMap<>();

        @Override
        public void unmarshal(Unpack is) {
            UnmarshalContainer.unmarshalMapUint8Uint32(is, attributes);
            // The string map is read only after the integer map has been fully consumed, matching
            // the order of the two fields.
            UnmarshalContainer.unmarshalMapUint8String(is, stringAttributes);
        }

        @Override
        public int getMessageId() {
            return 0;
        }

        @Override
        public void marshal(Pack os) {
        }
    }

    /**
     * Decodes session id and sequence, then a map from 64-bit user ids to UserAttributes values,
     * then a separate list of 64-bit user ids.
     */
    public static class UserMapResponse implements Marshallable {
        public static int messageId = 3137538;
        public Uint32 sessionId = new Uint32(0);
        public Uint32 sequence = new Uint32(0);
        public HashMap<Uint64, UserAttributes> users = new HashMap<>();
        public List<Uint64> userIds = new ArrayList<>();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
            sessionId = is.popUint32();
            sequence = is.popUint32();
            // UserAttributes.class names the value type for each map entry, so each value's layout
            // is the one read by UserAttributes.unmarshal.
            UnmarshalContainer.unmarshalMapUint64Marshallable(is, users, UserAttributes.class);
            UnmarshalContainer.unmarshalColUint64(is, userIds);
        }
    }

    /**
     * Like SessionAttributeRequest but with no sequence field: the attribute map follows the
     * session id directly.
     */
    public static class RoomAttributeRequest implements Marshallable {
        public static int messageId = 3139586;
        public Uint32 sessionId = new Uint32(0);
        public HashMap<Uint32, Uint32> attributes = new HashMap<>();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
            sessionId = is.popUint32();
            UnmarshalContainer.unmarshalMapUint32Uint32(is, attributes);
        }
    }

    /**
     * Decodes session id and sequence, then a map from strings to Uint32 values, then a map from
     * Uint32 keys to StringListItem values.
     */
    public static class ChannelListResponse implements Marshallable {
        public static int messageId = 26371;
        public Uint32 sessionId = new Uint32(0);
        public Uint32 sequence = new Uint32(0);
        public HashMap<String, Uint32> userNames = new HashMap<>();
        public HashMap<Uint32, StringListItem> users = new HashMap<>();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
            sessionId = is.popUint32();
            sequence = is.popUint32();
            UnmarshalContainer.unmarshalMapStringUint32(is, userNames);
            // Each value in users is a StringListItem, so one key maps to a whole list of strings
            // rather than a single one.
            UnmarshalContainer.unmarshalMapUint32Marshallable(is, users, StringListItem.class);

        }
    }

    /**
     * Wraps a list of strings so that it can serve as a Marshallable map value; it reports id 0.
     */
    public static class StringListItem implements Marshallable {
        public List<String> names = new ArrayList<>();

        @Override
        public void unmarshal(Unpack is) {
            UnmarshalContainer.unmarshalColString(is, names);
        }

        @Override
        public int getMessageId() {
            return 0;
        }

        @Override
        public void marshal(Pack os) {
        }
    }

    /**
     * Outgoing request laid out as group id, a collection of Uint32 member ids, a boolean, then a
     * collection of strings.
     */
    public static class GroupJoinRequest implements Marshallable {
        public static int messageId = 26115;
        public Uint32 groupId = new Uint32(0);
        public List<Uint32> memberIds = new ArrayList<>();
        /**
         * Defaults to true, so callers that never set it send an enabled request.
         */
        public boolean enabled = true;
        public List<String> tags = new ArrayList<>();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
            os.push(groupId);
            MarshalContainer.marshalColUint32(os, memberIds);
            // Uses the boolean overload of push, written between the two collections.
            os.push(enabled);
            MarshalContainer.marshalColString(os, tags);
        }

        @Override
        public void unmarshal(Unpack is) {
        }
    }

    /**
     * Unlike most messages here, its messageId is an instance field, so it cannot be read through
     * the class name without an object.
     */
    public static class DeviceInfoRequest implements Marshallable {
        public int messageId = 24071;
        public Uint32 userId = new Uint32(0);
        public Uint16 port = new Uint16(0);
        public Uint32 sessionId = new Uint32(0);
        public Uint32 flags = new Uint32(0);
        public StringMap info = new StringMap();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
            userId = is.popUint32();
            // The port is popped as a 16-bit value between two 32-bit fields, so its width must
            // match the sender exactly.
            port = is.popUint16();
            sessionId = is.popUint32();
            flags = is.popUint32();
            // The nested StringMap reads itself into the existing info object, consuming the rest
            // of this message's fields.
            info.unmarshal(is);

        }
    }

    /**
     * Nested value reporting id 0, holding a map from Uint16 keys to strings.
     */
    public static class StringMap implements Marshallable {
        public HashMap<Uint16, String> values = new HashMap<>();

        @Override
        public void unmarshal(Unpack is) {
            UnmarshalContainer.unmarshalMapUint16String(is, values);
        }

        @Override
        public int getMessageId() {
            return 0;
        }

        @Override
        public void marshal(Pack os) {
        }
    }

    /**
     * Outgoing request laid out as group id, session id, user id, then a collection of Uint32
     * member ids.
     */
    public static class MemberListRequest implements Marshallable {
        public static int messageId = 23815;
        public Uint32 groupId = new Uint32(0);
        public Uint32 sessionId = new Uint32(0);
        public Uint32 userId = new Uint32(0);
        public List<Uint32> memberIds = new ArrayList<>();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
            os.push(groupId);
            os.push(sessionId);
            os.push(userId);
            MarshalContainer.marshalColUint32(os, memberIds);
        }

        @Override
        public void unmarshal(Unpack is) {
        }
    }

    /**
     * Decodes session id, a 64-bit user id, a collection of 64-bit user ids, a room id, a reason
     * string and a 32-bit kick type code.
     */
    public static class KickOffRequest implements Marshallable {
        public static int messageId = 269773;
        public Uint32 sessionId = new Uint32(0);
        public Uint64 userId = new Uint64(0);
        public ArrayList<Uint64> userIds = new ArrayList<>();
        public Uint32 roomId = new Uint32(0);
        public String reason = "";
        /**
         * Starts as getMode(0), which is KICK_OFF.
         */
        public KickOffType kickOffType = KickOffType.getMode(0);

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
            sessionId = is.popUint32();
            userId = is.popUint64();
            UnmarshalContainer.unmarshalColUint64(is, userIds);
            roomId = is.popUint32();
            reason = is.popString();
            // The code is narrowed with intValue and mapped through getMode, so 2 gives BAN_IP and
            // an unknown code such as 9 gives BAN_PC.
            kickOffType = KickOffType.getMode(is.popUint32().intValue());

        }
    }

    /**
     * Codes 0 to 3 follow declaration order, so each constant's getValue equals its ordinal.
     */
    public static enum KickOffType {
        KICK_OFF, BAN_ID, BAN_IP, BAN_PC;

        public int getValue() {
            if (this == KICK_OFF) {
                return 0;
            }
            if (this == BAN_ID) {
                return 1;
            }
            if (this == BAN_IP) {
                return 2;
            }
            if (this == BAN_PC) {
                return 3;
            }
            // Reached only by a constant without a branch above; with the four current constants
            // each call returns earlier.
            return 3;
        }

        public static KickOffType getMode(int value) {
            switch (value) {
                case 0:
                    return KICK_OFF;
                case 1:
                    return BAN_ID;
                case 2:
                    return BAN_IP;
                case 3:
                    return BAN_PC;
                default:
                    // Any code outside 0 to 3 falls back to BAN_PC, the strongest listed mode,
                    // instead of throwing.
                    return BAN_PC;
            }
        }
    }

    /**
     * Decodes a 16-bit port first, then session id, user id, a 64-bit timestamp and a nested
     * StringMap.
     */
    public static class UserInfoRequest implements Marshallable {
        public static int messageId = 269005;
        public Uint16 port = new Uint16(0);
        public Uint32 sessionId = new Uint32(0);
        public Uint32 userId = new Uint32(0);
        public Uint64 timestamp = new Uint64(0);
        public StringMap info = new StringMap();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
            port = is.popUint16();
            sessionId = is.popUint32();
            userId = is.popUint32();
            timestamp = is.popUint64();
            info.unmarshal(is);

        }
    }

    /**
     * Decodes a 64-bit user id, session id, flags, a name string, a map from Uint32 keys to
     * strings, and then a 64-bit timestamp.
     */
    public static class UserDataResponse implements Marshallable {
        public static int messageId = 261581;
        public Uint64 userId = new Uint64(0);
        public Uint32 sessionId = new Uint32(0);
        public Uint32 flags = new Uint32(0);
        public String name = new String("");
        public Map<Uint32, String> attributes = new HashMap<>();
        public Uint64 timestamp = new Uint64(0);

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
            userId = is.popUint64();
            sessionId = is.popUint32();
            flags = is.popUint32();
            name = is.popString();
            UnmarshalContainer.unmarshalMapUint32String(is, attributes);
            // The timestamp follows the variable-length map, so it can only be read correctly once
            // the map has been fully consumed.
            timestamp = is.popUint64();
        }
    }

    /**
     * marshal writes user id, session id, flags, name and then a map from Uint32 keys to strings.
     */
    public static class UserNameRequest implements Marshallable {
        public static int messageId = 261325;
        public Uint64 userId = new Uint64(0);
        public Uint32 sessionId = new Uint32(0);
        public Uint32 flags = new Uint32(0);
        public String name = new String("");
        public Map<Uint32, String> attributes = new HashMap<>();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
            os.push(userId);
            os.push(sessionId);
            os.push(flags);
            os.push(name);
            MarshalContainer.marshalMapUint32String(os, attributes);
        }

        @Override
        public void unmarshal(Unpack is) {
            // Fields are popped in the same order that marshal pushes them, starting with the
            // 64-bit user id.
            userId = is.popUint64();
            sessionId = is.popUint32();
            flags = is.popUint32();
            name = is.popString();
        }
    }

    /**
     * Decodes session id, user id, room id, a 64-bit timestamp, a one-byte count and a map from
     * Uint32 keys to strings.
     */
    public static class RoomEnterRequest implements Marshallable {
        public int messageId = 256205;
        public Uint32 sessionId = new Uint32(0);
        public Uint32 userId = new Uint32(0);
        public Uint32 roomId = new Uint32(0);
        public Uint64 timestamp = new Uint64(0);
        public int count = 0;
        public Map<Uint32, String> attributes = new HashMap<>();

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
        }

        @Override
        public void unmarshal(Unpack is) {
            sessionId = is.popUint32();
            userId = is.popUint32();
            roomId = is.popUint32();
            timestamp = is.popUint64();
            // The count takes a single Uint8 on the wire and is widened to a plain int for
            // callers.
            count = is.popUint8().intValue();
            UnmarshalContainer.unmarshalMapUint32String(is, attributes);
        }
    }

    /**
     * Outgoing notification; marshal writes the user id first, then flags, then session id, which
     * differs from the order the fields are declared in.
     */
    public static class RoomLeaveNotify implements Marshallable {

        public int messageId = 256973;
        public Uint32 sessionId = new Uint32(0);
        public Uint64 userId = new Uint64(0);
        public Uint32 flags = new Uint32(0);

        public RoomLeaveNotify() {
        }

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
            os.push(userId);
            os.push(flags);
            os.push(sessionId);
        }


        @Override
        public void unmarshal(Unpack is) {
        }
    }

    /**
     * Carries user id, room id, session id, flags and an attribute map; marshal and unmarshal use
     * the same order, so an encoded instance decodes back to equal field values.
     */
    public static class RoomInfoSyncRequest implements Marshallable {

        public int messageId = 256461;
        public Uint32 sessionId = new Uint32(0);
        public Uint64 userId = new Uint64(0);
        public Uint32 roomId = new Uint32(0);
        public Uint32 flags = new Uint32(0);
        public Map<Uint32, String> attributes = new HashMap<>();

        public RoomInfoSyncRequest() {
        }

        @Override
        public int getMessageId() {
            return messageId;
        }

        @Override
        public void marshal(Pack os) {
            // The 64-bit user id leads the layout, followed by the room id, session id and flags,
            // each 32 bits.
            os.push(userId);
            os.push(roomId);
            os.push(sessionId);
            os.push(flags);
            MarshalContainer.marshalMapUint32String(os, attributes);
        }

        @Override
        public void unmarshal(Unpack is) {
            userId = is.popUint64();
            roomId = is.popUint32();
            sessionId = is.popUint32();
            flags = is.popUint32();
            // The attribute map is last on the wire, matching the final push in marshal.
            UnmarshalContainer.unmarshalMapUint32String(is, attributes);
        }
    }
}
